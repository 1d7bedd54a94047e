/*
 * Handles the choice made in HomeFragment's photo source dialog. Item 0 starts the camera, item 1
 * opens the gallery picker for images, and any other item only closes the dialog.
 */
package com.calvovo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

class HomePickItemListener implements DialogInterface.OnClickListener
{
    final HomePickDialogListener owner;

    HomePickItemListener( HomePickDialogListener owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        // Started from the fragment, so HomeFragment.onActivityResult receives requests 1 and 2.
        switch( which ) {
        case 0:
            Intent camera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            // EXTRA_OUTPUT asks the camera app to write the photo to the file at the fragment's
            // photoPath.
            camera.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File( owner.fragment.photoPath ) ) );
            owner.fragment.startActivityForResult( camera, 1 );
            break;
        case 1:
            Intent gallery = new Intent( Intent.ACTION_PICK, null );
            // Any image type under the external media store can be picked.
            gallery.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" );
            owner.fragment.startActivityForResult( gallery, 2 );
            break;
        default:
            dialog.dismiss();
            break;
        }
    }
}
