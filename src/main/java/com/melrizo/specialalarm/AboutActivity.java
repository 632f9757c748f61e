/*
 * Shows the app's about screen, with branding in the action bar, three image links that open
 * external pages through ACTION_VIEW intents, and a menu with Share and Up. One shared click
 * listener picks the target by view id. Back and Up both leave through
 * ReturnActivityWithAnimation, so both use the same closing transition.
 */
package com.melrizo.specialalarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class AboutActivity extends AppCompatActivity {


ImageView imvnMelriZo;
ImageView imvnGooglePlay;
ImageView imvnFacebook;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

       // Assumes the theme supplies an action bar. Otherwise getSupportActionBar returns null and
       // the calls below throw.
       ActionBar actionBar = getSupportActionBar();


       actionBar.setLogo(R.mipmap.ic_melrizo);
       actionBar.setDisplayShowHomeEnabled(true);
       actionBar.setDisplayUseLogoEnabled(true);
       actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.creator_info));
        actionBar.setTitle(getString(R.string.char_about));

        // setNavigationBarColor only exists from API 21 (Lollipop), so older devices keep their
        // default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }


        imvnMelriZo = findViewById(R.id.imvMelriZo);
        imvnGooglePlay = findViewById(R.id.imvGooglePlay);
        imvnFacebook =  findViewById(R.id.imvFacebook);

        // All three images share one listener, which tells them apart by view id.
        imvnMelriZo.setOnClickListener(lvwnOnClick);
        imvnGooglePlay.setOnClickListener(lvwnOnClick);
        imvnFacebook.setOnClickListener(lvwnOnClick);

    }


    /**
     * Closes the screen with the app's own close animations. overridePendingTransition runs right
     * after finish, so the transition applies to this exit.
     */
    private void ReturnActivityWithAnimation() {

        finish();
        overridePendingTransition(R.anim.close_enter_intent,R.anim.close_exit_intent);
    }

    @Override
    public void onBackPressed() {

        ReturnActivityWithAnimation();
    }

    View.OnClickListener lvwnOnClick = new View.OnClickListener() {

        // Reused by every click and overwritten each time. Only the intent of the latest click is
        // kept.
        Intent browserIntent;
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.imvMelriZo:{

                    // Shows the creator toast first; the browser opens on top of it.
                    Toast.makeText(AboutActivity.this, getResources().getString(R.string.creator_info), Toast.LENGTH_SHORT).show();
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer-blog.example/p/apps.html?m=1"));
                    startActivity(browserIntent);

                }break;
                case R.id.imvGooglePlay:{

                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                    startActivity(browserIntent);

                }break;
                case R.id.imvFacebook:{

                    // Tries the page's app URI scheme first. startActivity throws when no
                    // installed app handles that scheme, and the catch then opens the same page as
                    // a plain web URL.
                    try{
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000?referrer=app_link"));
                        startActivity(browserIntent);
                    }catch (Exception ex){
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleDeveloper"));
                        startActivity(browserIntent);
                    }

                }break;
                // Clicks from any other view are ignored.
                default:{
                    break;
                }
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds about_menu's items; their clicks arrive in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.about_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a plain-text ACTION_SEND with the app name as subject and shows a chooser for it. Any
     * exception, for example when no app can receive text, is caught and ignored, so the tap does
     * nothing.
     */
    private void ShareApp(){
        try{
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareBody = getString(R.string.para_about_share_app);
            // The store link is appended with no separator, so any space before it must already
            // end para_about_share_app.
            shareBody += "https://play.google.com/store/apps/details?id=com.melrizo.specialalarm";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.frase_choose_app) ));
        }catch (Exception ex){

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share and the Up arrow enabled in onCreate return true to mark the item handled. Other
        // items go to the superclass.
        switch (item.getItemId()){

            case R.id.itmShare:

                ShareApp();

                return true;
            case android.R.id.home:

                ReturnActivityWithAnimation();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
