package com.elrivia.be.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.utils.CommonUtils;

import io.reactivex.Flowable;

/**
 * Asks the backend for the latest version (MasterData/versionUpdateInfo) and, when it is newer
 * than the installed one and showDialog is set, tells the user. It does not download anything.
 */
public class UCheckUpdate extends AsyncTask<Void, Void, VersionBean> {
    private static final String TAG = "UCheckUpdate";
    private final Activity activity;
    private final boolean showDialog;

    public UCheckUpdate(Activity activity, boolean showDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    protected VersionBean doInBackground(Void... voids) {
        try {
            Flowable<?> flowable = HttpManager.getInstance().getPinHuoNoCacheApi(TAG).versionUpdate()
                    .compose(RxUtil.<VersionBean>handleResult());
            Object result = flowable.blockingFirst();
            // handleResult hands over a text instead of a bean when the server sent no version.
            return result instanceof VersionBean ? (VersionBean) result : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(VersionBean bean) {
        if (bean == null || !showDialog || activity.isFinishing()) return;
        if (CommonUtils.getVersionCodeNew(activity) >= bean.getVersioncode()) return;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本 V" + bean.getVersion() + " 已发布，请更新到最新版本。")
                .setPositiveButton("知道了", null)
                .show();
    }
}
