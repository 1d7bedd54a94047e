package com.calvovo.service;

class MessageCheckTask implements Runnable {
    final MessageService service;

    MessageCheckTask(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.fetchMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
