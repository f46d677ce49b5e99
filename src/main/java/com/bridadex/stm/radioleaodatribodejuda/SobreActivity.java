/*
 * Fills the about screen with developer data. onCreate starts LoadDeveloperTask, which builds a
 * DataLoader on the UI thread in onPreExecute, loads DeveloperInfo in the background, and in
 * onPostExecute sets the logo, email, site and app version views. enviarEmail and irSite use the
 * loaded DeveloperInfo, so they depend on the task having finished.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SobreActivity extends AppCompatActivity{

    private DeveloperInfo developerInfo;
    private ImageView mDevLogo;
    private TextView mDevEmail, mDevSite, mVersion;

    public void enviarEmail(View view){

        // The mailto URI carries the recipient, so the chooser only offers apps that handle mailto
        // addresses.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",developerInfo.getEmail(), null));

        email.putExtra(Intent.EXTRA_EMAIL, developerInfo.getEmail());
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.extra_subject_email) +" "+getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT, getString(R.string.extra_text_email));
        startActivity(Intent.createChooser(email, getString(R.string.enviarEmail)));
    }

    public void irSite(View view){
    	
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(developerInfo.getSite()));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RadioStation radioStation = (RadioStation)getIntent().getSerializableExtra("Radio");

        LoadDeveloperTask task = new LoadDeveloperTask();
        // The task starts before setContentView, but onPostExecute runs on the UI thread only
        // after onCreate returns, so the views below are found by then.
        task.execute();

        setContentView(R.layout.sobre);

        mDevLogo = findViewById(R.id.ivLogoDev);
        mDevEmail = findViewById(R.id.tvEmailDev);
        mDevSite = findViewById(R.id.tvSiteDev);
        mVersion = findViewById(R.id.tvVersion);

        Toolbar toolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void voltar(View view){
        SobreActivity.this.finish();
    }

    private class LoadDeveloperTask extends AsyncTask<Void, Void, Void> {
    	
        private DataLoader loader;

        @Override
        protected Void doInBackground(Void... params) {
            // Written on the background thread and read in onPostExecute, which AsyncTask runs on
            // the UI thread after this returns.
            developerInfo = loader.loadDeveloperInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mDevLogo.setImageBitmap(developerInfo.getLogo());
            mDevEmail.setText(developerInfo.getEmail());
            mDevSite.setText(developerInfo.getSite());
            // The version comes from this app's own package, looked up with flags 0.
            PackageInfo pInfo = null;
			try {
				pInfo = SobreActivity.this.getPackageManager()
				        .getPackageInfo(SobreActivity.this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			mVersion.setText(getString(R.string.version)+" "+pInfo.versionName);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Created here, on the UI thread, so it exists before doInBackground uses it.
            loader = new DataLoader(SobreActivity.this);
            super.onPreExecute();
        }
    }
}
