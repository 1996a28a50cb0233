/*
 * Keeps the splash layout on screen for about getSleepTime milliseconds. It then opens the main
 * screen when the cache holds an active user with a profile, or the login screen otherwise, and
 * finishes itself. The wait runs on a background thread inside SplashTask, so the UI is not
 * blocked.
 */
package mobi.ixtevan.merits.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    private Object mLock;
    private long mStartTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The lock must exist before SplashTask waits on it; that task is started from postGUI.
        mLock = new Object();

    }

    @Override
    protected void getPushAndDeviceID() {
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_splash;
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        new SplashTask().execute();
    }

    public long getSleepTime(){
        return 1500;
    }





    private class SplashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait is measured from this moment.
            mStartTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            synchronized (mLock) {
                try {
                    // Waits out the rest of the splash time, so 1500 minus 200 elapsed gives 1300
                    // ms. If the time has already passed the value would be zero or negative, and
                    // wait(0) blocks until notified, so it is clamped to 1.
                    mLock.wait(Math.max(1, getSleepTime() - (System.currentTimeMillis() - mStartTime)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            User user;
            try {
                user = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
                if( user != null && user.getProfile() != null && user.isActive()) {
                    startActivity(new Intent(mContext, MainActivity.class));
                }else{
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }catch (Exception e){
                startActivity(new Intent(mContext, LoginActivity.class));
            }
            // Finishing keeps the splash out of the back stack.
            finish();
        }
    }

}
