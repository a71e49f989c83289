package com.elrivia.be.service;

import android.os.AsyncTask;

import com.elrivia.be.presenter.api.UserApi;

/**
 * Tells the server that this device logs out (user/Logout). Nobody waits for the result.
 */
public class LogoutTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        return new UserApi().LogoutGet();
    }
}
