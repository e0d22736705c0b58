/*
 * Builds the animated home screen and routes its buttons to the other screens. On first launch it
 * creates the collection table in the "Jusco" database and sets the "isLaunched" flag. It then
 * scales balloon, vehicle and cloud animations to the display size. The balloon swaps between two
 * image buttons through ballonMoveUp and ballonMoveDown, and each cloud pair swaps through
 * cloudMoveLeft and cloudMoveRight, each method starting the other from onAnimationEnd so every
 * chain restarts itself indefinitely. The "AppSettings" preferences are read in onCreate to count
 * popup showings and are written again in popupCloseDidPress. A QR scan result that comes back to
 * onActivityResult opens JuscoCityActivity with the scanned text as its url.
 */
package com.drabevan.jusco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabevan.R;
import com.drabevan.zxing.client.android.CaptureActivity;

public class MainActivity extends Activity {
	/**
	 * ballon is the lower balloon and ballon_up the copy placed 30 px higher; the animation chain
	 * keeps only one of them visible at a time, and both fields are looked up again in
	 * ballonMoveUp and ballonMoveDown.
	 */
	private ImageButton ballon;
	private ImageButton ballon_up;
	private ImageView car;
	private ImageView truck;

	/**
	 * Assigned in onCreate and used again by popupCloseDidPress, so the close handler relies on
	 * onCreate having run first.
	 */
	private SharedPreferences prefs;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);

	    // set up the database on first launch
	    SharedPreferences settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
	    // Defaults to false, so the table setup runs only until the flag below has been committed.
	    boolean isLaunched = settings.getBoolean("isLaunched", false);
    	if (!isLaunched) {
    		
    		// create collection table
    		SQLiteDatabase myDB = openOrCreateDatabase("Jusco", MODE_PRIVATE, null);
    		// IF NOT EXISTS keeps a second run harmless if the flag is cleared while the database
    		// file remains.
    		myDB.execSQL("CREATE TABLE IF NOT EXISTS collection (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTERGER, cat_id INTERGER, name NVARCHAR, thumb_path NVARCHAR, banner_path NVARCHAR);");
    		myDB.close();

    		// update launched status
    		SharedPreferences versionPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
    		SharedPreferences.Editor versionEditor = versionPrefs.edit();
    		// commit writes synchronously, so the flag is stored before the rest of the screen is
    		// built.
    		versionEditor.putBoolean("isLaunched", true);
    		versionEditor.commit();
    	}
    	    	
	    Display display = getWindowManager().getDefaultDisplay(); 
		// Pixel size of the current display, used as the base for every scaled position and travel
		// distance below.
		int width = display.getWidth();
		int height = display.getHeight();
	    
		// bouncing ballon
	    int toYDelta = 0;
	    // For a width of 480 the car travels -(480 + 120) = -600 px before the animation repeats.
	    int overshoot = width / 4;
	    // Scaled from a 480 px high reference: on an 800 px high display this gives 800/480*70 =
	    // 116 px of top margin, and the upper balloon goes at 86 px.
	    int ballonBottomY = (int)(height/480.0*70);
	    // The 30 px gap equals the -30 and +30 travel in ballonMoveUp and ballonMoveDown, so each
	    // swap shows the other image exactly where the moving one stopped.
	    int ballonTopY = ballonBottomY-30;

	    ballon = (ImageButton) findViewById(R.id.ibBallon);
	    ballon_up = (ImageButton) findViewById(R.id.ibBallonUp);
	    
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ballon.getLayoutParams();
		lp.setMargins(lp.leftMargin, ballonBottomY, lp.rightMargin, lp.bottomMargin);
		ballon.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) ballon_up.getLayoutParams();
		lp.setMargins(lp.leftMargin, ballonTopY, lp.rightMargin, lp.bottomMargin);
		ballon_up.setLayoutParams(lp);
		
		// Called only after both margins are set, so the first upward move starts from the scaled
		// position.
		ballonMoveUp();

		// car
	    car = (ImageView) findViewById(R.id.ivCar);
	    // toYDelta is 0, so the car moves only horizontally.
	    TranslateAnimation translateAnim = new TranslateAnimation(0, -(width + overshoot), 0, toYDelta);  
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatCount(Animation.INFINITE);  
		// 7 s per pass; the linear interpolator keeps the speed constant, and the infinite repeat
		// jumps the car back to its start each time.
		translateAnim.setDuration(7000); 
		car.startAnimation(translateAnim);
		
		// truck
	    overshoot = width / 3;
	    truck = (ImageView) findViewById(R.id.ivTruck);
	    translateAnim = new TranslateAnimation(0, width + overshoot, 0, toYDelta);  
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatCount(Animation.INFINITE);  
		translateAnim.setDuration(9000); 
		truck.startAnimation(translateAnim);

		// clouds
	    int cloudRightMargin = (int)(width/320.0*20);
		cloudMoveLeft(R.id.ivCloud3, R.id.ivCloud3Bak, cloudRightMargin);

		cloudRightMargin = (int)(width/320.0*30);
		cloudMoveLeft(R.id.ivCloud1, R.id.ivCloud1Bak, cloudRightMargin);

		cloudRightMargin = (int)(width/320.0*100);
		cloudMoveLeft(R.id.ivCloud2, R.id.ivCloud2Bak, cloudRightMargin);

	    // popup dialog
		prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
		// A missing value counts as "N", so the popup is enabled until the tick box is confirmed
		// in popupCloseDidPress.
		String disablePopup = prefs.getString("disablePopup", "N");
		int countPopup = prefs.getInt("countPopup", 0);
		// The popup shows on the first three launches: the stored count goes 0 to 1, 1 to 2, 2 to
		// 3, and on the fourth launch 3 fails the test and the panel is hidden.
		if (!disablePopup.equals("Y") && countPopup < 3)
		{
			countPopup++;
			
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt("countPopup", countPopup);
			editor.commit();
		}
		else
		{
			RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rlPopup);
			rlClose.setVisibility(RelativeLayout.INVISIBLE);
		}
	}
  
  /**
   * Shows the lower balloon and moves it 30 px up over 13 s without repeating, hiding the upper
   * copy as it starts; when it ends it hides itself and calls ballonMoveDown. The translation
   * changes only the drawing and not the layout margins, so each image starts its next run from
   * its laid-out place.
   */
  private void ballonMoveUp() {
	    ballon = (ImageButton) findViewById(R.id.ibBallon);
	    ballon_up = (ImageButton) findViewById(R.id.ibBallonUp);
	    ballon.setVisibility(View.VISIBLE);
	    TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -30);  
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatCount(0);  
		translateAnim.setDuration(13000); 
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationStart(Animation animation) {
		        ballon_up.setVisibility(View.INVISIBLE);
		    }

			@Override
		    public void onAnimationRepeat(Animation animation) {

		    }

			@Override
		    public void onAnimationEnd(Animation animation) {
		        ballon.setVisibility(View.INVISIBLE);
		        ballonMoveDown();
		    }
		});
		ballon.startAnimation(translateAnim);
  }
  
  /**
   * Mirrors ballonMoveUp: it shows the upper copy, moves it 30 px down over 13 s, hides the lower
   * one at start, and at the end hides itself and hands back to ballonMoveUp.
   */
  private void ballonMoveDown() {
	    ballon = (ImageButton) findViewById(R.id.ibBallon);
	    ballon_up = (ImageButton) findViewById(R.id.ibBallonUp);
	    ballon_up.setVisibility(ImageButton.VISIBLE);
	    TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, 30);  
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatCount(0);  
		translateAnim.setDuration(13000); 
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationStart(Animation animation) {
		        ballon.setVisibility(View.INVISIBLE);
		    }

			@Override
		    public void onAnimationRepeat(Animation animation) {

		    }

			@Override
		    public void onAnimationEnd(Animation animation) {
		        ballon_up.setVisibility(View.INVISIBLE);
		        ballonMoveUp();
		    }
		});
		ballon_up.startAnimation(translateAnim);
  }
  
  /**
   * Sets the backup cloud's right margin to startX, shows it and slides it 100 px right over 30 s,
   * hiding the main cloud as it starts. At the end it hides the backup and calls cloudMoveLeft
   * with startX - 100.
   */
  private void cloudMoveRight(final int viewID, final int viewID_bak, final int startX) {
	    // each cloud's chain keeps its own views, as the three chains run at once
	    final ImageView cloud_bak = (ImageView) findViewById(viewID_bak);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cloud_bak.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, startX, lp.bottomMargin);
		cloud_bak.setLayoutParams(lp);
		
		cloud_bak.setVisibility(ImageView.VISIBLE);
		
	    final ImageView cloud = (ImageView) findViewById(viewID);
	    TranslateAnimation translateAnim = new TranslateAnimation(0, 100, 0, 0);  
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatCount(0);  
		translateAnim.setDuration(30000); 
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationStart(Animation animation) {
		        cloud.setVisibility(View.INVISIBLE);
		    }

			@Override
		    public void onAnimationRepeat(Animation animation) {

		    }

			@Override
		    public void onAnimationEnd(Animation animation) {
		        cloud_bak.setVisibility(View.INVISIBLE);
				cloudMoveLeft(viewID, viewID_bak, startX - 100);
		    }
		});
		cloud_bak.startAnimation(translateAnim);
  }
  /**
   * Sets the main cloud's right margin to startX, shows it and slides it 100 px left over 30 s,
   * hiding the backup as it starts; at the end it calls cloudMoveRight with startX + 100. The
   * margin therefore alternates, for example 30, 130, 30, and the chain never drifts.
   */
  private void cloudMoveLeft(final int viewID, final int viewID_bak, final int startX) {
	    final ImageView cloud = (ImageView) findViewById(viewID);
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cloud.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, startX, lp.bottomMargin);
		cloud.setLayoutParams(lp);

		cloud.setVisibility(ImageView.VISIBLE);

	    final ImageView cloud_bak = (ImageView) findViewById(viewID_bak);
	    TranslateAnimation translateAnim = new TranslateAnimation(0, -100, 0, 0);  
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatCount(0);  
		translateAnim.setDuration(30000); 
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
		    public void onAnimationStart(Animation animation) {
		        cloud_bak.setVisibility(View.INVISIBLE);
		    }

			@Override
		    public void onAnimationRepeat(Animation animation) {

		    }

			@Override
		    public void onAnimationEnd(Animation animation) {
		        cloud.setVisibility(View.INVISIBLE);
				cloudMoveRight(viewID, viewID_bak, startX + 100);
		    }
		});
		cloud.startAnimation(translateAnim);
  }
  
  // menu buttons handler
  public void menuButtonDidPress(View view) {
	  // Dispatches on the pressed view's id; an id with no case does nothing. Promotion and member
	  // area pass fixed category ids "1" and "4" together with a section title.
	  switch (view.getId()) {
		  case R.id.tbPromotion:
	   	   	  Intent intent = new Intent(this, NewPromotionItemsActivity.class);
	   	   	  // REORDER_TO_FRONT brings an existing instance of the target activity to the front
	   	   	  // instead of stacking a new one.
	   	   	  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	   	      Bundle extras = new Bundle();
	   	      extras.putString("catID", "1");
	   	      extras.putString("sectionName", getString(R.string.title_promotion));
	   	      intent.putExtras(extras);
	    	  startActivity(intent);
		      break;

		  case R.id.tbQR:
		      intent = new Intent(this, CaptureActivity.class);
		      intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); 
		      // Request code 0 is the one onActivityResult checks for scan results.
		      startActivityForResult(intent, 0);
		      break;

		  case R.id.tbMemberArea:
    	   	  intent = new Intent(this, MemberAreaActivity.class);
    	   	  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	      extras = new Bundle();
    	      extras.putString("catID", "4");
    	      extras.putString("sectionName", getString(R.string.title_member_area));
    	      intent.putExtras(extras);
        	  startActivity(intent);
		      break;

		  case R.id.tbShop:
    	   	  intent = new Intent(this, ShopActivity.class);
    	   	  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	  startActivity(intent);
		      break;

		  case R.id.tbCollection:
    	   	  // No reorder flag here, so each press starts a new CollectionActivity.
    	   	  intent = new Intent(this, CollectionActivity.class);
        	  startActivity(intent);
		      break;
	  
		  case R.id.tbJuscoCity:
    	   	  intent = new Intent(this, JuscoCityActivity.class);
    	   	  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	          extras = new Bundle();
	          extras.putBoolean("isCart", false);
       	      // An empty url marks a launch from the menu, as opposed to the scanned url passed in
       	      // onActivityResult.
       	      extras.putString("url", "");
    	      intent.putExtras(extras);
        	  startActivity(intent);
		      break;
	  
	  }
  }
  
  /**
   * Starts the same QR scan as the tbQR menu button, so a scan result takes the same path through
   * onActivityResult.
   */
  public void ballonDidPress(View view) {
      Intent intent = new Intent(this, CaptureActivity.class);
      intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); 
      startActivityForResult(intent, 0);
  }
  
  // popup dialog
  public void popupTickDidPress(View view) {
	  // The tick and ticked images are two separate buttons; pressing one hides it and shows the
	  // other, so the visible button records the current choice.
	  ImageButton ib = (ImageButton) view;
	  
	  int id = ib.getId();
	  if (id == R.id.ibPopupTick) {
		  ib.setVisibility(ImageButton.INVISIBLE);
		  ib = (ImageButton) findViewById(R.id.ibPopupTickOn);
		  ib.setVisibility(ImageButton.VISIBLE);
	  }
	  else {
		  ib.setVisibility(ImageButton.INVISIBLE);
		  ib = (ImageButton) findViewById(R.id.ibPopupTick);
		  ib.setVisibility(ImageButton.VISIBLE);
	  }
  }

  public void popupCloseDidPress(View view) {

	  // The choice is read from whichever tick button is visible: only the ticked one stores "Y"
	  // and disables the popup for future launches. The panel is hidden in either case.
	  ImageButton ib = (ImageButton) findViewById(R.id.ibPopupTickOn);
	  if (ib.getVisibility() == ImageButton.VISIBLE)
	  {
  		SharedPreferences.Editor editor = prefs.edit();
  		editor.putString("disablePopup", "Y");
		editor.commit();
	  }
	  
	  RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlPopup);
	  rl.setVisibility(RelativeLayout.INVISIBLE);
	  
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // All three scan starters use request code 0; a cancelled scan fails the RESULT_OK test, so
	  // nothing is opened and the returned intent is never read.
	  if (requestCode == 0) {
	    if (resultCode == RESULT_OK) {
	      String contents = intent.getStringExtra("SCAN_RESULT");
	
	      Intent newIntent = new Intent(this, JuscoCityActivity.class);
	      newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          Bundle extras = new Bundle();
          extras.putBoolean("isCart", false);
          extras.putString("url", contents);
          newIntent.putExtras(extras);
    	  startActivity(newIntent);
	    }
	  }
	}

	/**
	 * Shows a simple alert with a title, a message and an OK button that only closes it, because
	 * the button has no listener.
	 */
	private void showDialog(String title, CharSequence message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setPositiveButton("OK", null);
	    builder.show();
	  }
  
  /**
   * Starts the same QR scan as the balloon and the tbQR button.
   */
  public void tvPopupMsg2bDidPress(View view) {
      Intent intent = new Intent(this, CaptureActivity.class);
      intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); 
      startActivityForResult(intent, 0);	  
  }
}
