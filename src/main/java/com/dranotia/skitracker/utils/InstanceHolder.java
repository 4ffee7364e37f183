package com.dranotia.skitracker.utils;

import app.session.SessionDraft;

public class InstanceHolder {
    private static InstanceHolder inst_;
    private SessionDraft listener;

    public static InstanceHolder getInstance() {
        if (inst_ == null) {
            inst_ = new InstanceHolder();
        }
        return inst_;
    }

    public SessionDraft getProfile() {
        return listener;
    }

    public void setListener(SessionDraft listener) {
        this.listener = listener;
    }
}
