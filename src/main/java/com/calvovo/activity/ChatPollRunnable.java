/*
 * Refreshes the chat's messages every five seconds until the activity's alive flag becomes false.
 */
package com.calvovo.activity;

class ChatPollRunnable implements Runnable {

    final ChatActivity activity;

    ChatPollRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (activity.alive) {
            try {
                // The wait comes before each refresh, and errors are printed while the loop goes
                // on.
                Thread.sleep(5000);
                activity.refreshMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
