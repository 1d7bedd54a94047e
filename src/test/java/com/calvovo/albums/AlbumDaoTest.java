/*
 * Checks AlbumDao directly against the app's database. Two inserted albums are counted and listed
 * with the one inserted last first, with scores read back as strings. An album turns public only
 * after it is given an id other than "0".
 */
package com.calvovo.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvovo.AppTestRunner;
import com.calvovo.config.DatabaseHelper;
import com.calvovo.model.AlbumDao;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AlbumDaoTest {
    @Test
    public void savedAlbumsListNewestFirstAndTurnPublicOnlyWithAnId() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Opened and closed once so that the helper sets up the database before AlbumDao opens it
        // on its own.
        helper.open();
        helper.close();
        AlbumDao dao = new AlbumDao();
        assertTrue(dao.openDatabase());
        dao.insertAlbum("a1", "item1", "{}", 80, "[]", 300, 400);
        dao.insertAlbum("a2", "item2", "{}", 90, "[]", 300, 400);
        assertEquals(2, dao.countAlbums());
        List<Map> rows = dao.queryAlbums(1);
        // a2 was inserted last, so it comes first, and its score comes back as the string "90".
        assertEquals("a2", rows.get(0).get("file_name"));
        assertEquals("90", rows.get(0).get("score"));
        assertFalse(dao.isPublicAlbum("a1"));
        // Setting "0" leaves the album private, while "77" below makes it public.
        dao.setAlbumPublic("a1", "0");
        assertFalse(dao.isPublicAlbum("a1"));
        dao.setAlbumPublic("a1", "77");
        assertTrue(dao.isPublicAlbum("a1"));
        dao.close();
    }
}
