/*
 * Shows the photos in the PitchGauge folder on external storage as full-screen swipeable pages.
 * onCreate inflates the overlay layout and stores its buttons and title in static fields;
 * setUpView then lists the folder into the static files array, which the static nested adapter
 * reads for its page count and bitmaps. The arrow buttons, a page-change listener and direct title
 * updates keep the "current/total" text and the enabled state of the arrows in step with the
 * pager. Email and delete both act on files[current item]. An empty or missing folder yields a
 * single placeholder page, which disables every button.
 */
package com.solvotor.pitchgauge.PhotoPreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.solvotor.pitchgauge.AnalyticsTrackers;
import com.solvotor.pitchgauge.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity implements
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * These UI fields are static because SamplePagerAdapter is a static nested class and can only
	 * reach static state; they are assigned in onCreate, so the adapter must not build pages
	 * before then.
	 */
	static TextView titleTextView;
	private View rootView;
	static File dir;
	/**
	 * Null after setUpView finds nothing; otherwise holds the folder listing in the order
	 * listFiles returns, which is not guaranteed to be sorted; page index equals array index.
	 */
	static File[] files;
	private ViewPager mViewPager;
	private SamplePagerAdapter samplePagerAdapter;
	static ImageButton imageButton_left,imageButton_right, imageButton_email, imageButton_delete;
	private GestureDetectorCompat mDetector;
	/**
	 * Set to true only after the last file is deleted; the adapter then builds the placeholder
	 * page instead of indexing into files.
	 */
	static boolean showPlacementImage;
	static Context mContext;

	static LinearLayout title_linearLayout, footer_linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before setUpView because the adapter uses this context for its toast and
		// placeholder resources.
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FlurryAgent.onPageView();

		rootView = getLayoutInflater().inflate(
				R.layout.image_preview_overlay, null);

		imageButton_left = (ImageButton)rootView.findViewById(R.id.imageButton_left);
		imageButton_right = (ImageButton)rootView.findViewById(R.id.imageButton_right);
		imageButton_email = (ImageButton)rootView.findViewById(R.id.imageButton_email);
		imageButton_delete = (ImageButton)rootView.findViewById(R.id.imageButton_delete);
		titleTextView = (TextView)rootView.findViewById(R.id.title_total_picture_count);
		title_linearLayout = (LinearLayout)rootView.findViewById(R.id.title_linearLayout);
		footer_linearLayout = (LinearLayout)rootView.findViewById(R.id.footer_linearLayout);


		setContentView(rootView);



		setUpView();

	}

	private void setUpView() {
		dir = new File(Environment.getExternalStorageDirectory()
				+ "/PitchGauge/");
		// listFiles returns null when the folder does not exist or cannot be read, which is
		// handled by the else branch below.
		files = dir.listFiles();

		if (files != null && files.length != 0) {

			mViewPager = (HackyViewPager) rootView
					.findViewById(R.id.pager_for_imageview);
			samplePagerAdapter = new SamplePagerAdapter();
			mViewPager.setAdapter(samplePagerAdapter);

			mViewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						private int prevPage = -1;

						@Override
						public void onPageScrollStateChanged(int state) {
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							int totalImages = mViewPager.getAdapter().getCount();
							titleTextView.setText(Integer.toString(position + 1)
									+ "/" + Integer.toString(totalImages));

							//Enable and disable left/right
							if(position == 0){
								imageButton_left.setEnabled(false);
								imageButton_right.setEnabled(true);
							}
							else if(position == (totalImages-1)){
								imageButton_left.setEnabled(true);
								imageButton_right.setEnabled(false);
							}
							else{
								imageButton_left.setEnabled(true);
								imageButton_right.setEnabled(true);
							}


						}

					});

			// Asks for one past the last index; ViewPager clamps to count - 1, so the pager opens
			// on the last file, e.g. 5 files give index 4 and the title "5/5".
			mViewPager.setCurrentItem(files.length, false);


			// The title is set directly here as well as in onPageSelected, so it is correct on
			// first display.
			titleTextView.setText(Integer.toString(mViewPager.getCurrentItem()
					+ 1)
					+ "/" + Integer.toString(files.length));

		} else {
			// Normalizes an empty listing to null; getCount returns 1 either way, giving the
			// single placeholder page.
			files = null;

			mViewPager = (HackyViewPager) rootView
					.findViewById(R.id.pager_for_imageview);
			samplePagerAdapter = new SamplePagerAdapter();
			mViewPager.setAdapter(samplePagerAdapter);

			titleTextView.setText("0/0");

		}

		// for gesture detection
		mDetector = new GestureDetectorCompat(mContext, this);
		mDetector.setOnDoubleTapListener(this);

	}

	/**
	 * to get the item position offset from the current one
	 *
	 * @param i
	 *            offset from the current item
	 */
	private int getItem(int i) {
		// No bounds check; callers make sure the result stays between 0 and count - 1.
		return mViewPager.getCurrentItem() + i;
	}

	/**
	 * Takes a View so it can act as a click handler; it is also called after a delete to step back
	 * one page. Nothing happens on the first page, and the title is set here because a smooth
	 * scroll may finish after this method returns.
	 */
	public void goBackImage(View v) {
		int totalImages = mViewPager.getAdapter().getCount();
		int currentImage = mViewPager.getCurrentItem();
		if(totalImages!=0 && currentImage!=0){
			mViewPager.setCurrentItem(getItem(-1), true);
			titleTextView.setText(Integer.toString(mViewPager.getCurrentItem() + 1)
					+ "/" + Integer.toString(files.length));
		}

	}

	public void goForwardImage(View v) {
		int totalImages = mViewPager.getAdapter().getCount();
		int currentImage = mViewPager.getCurrentItem();
		// At the last page no move is made, e.g. with 3 pages and current index 2; the title is
		// then updated by onPageSelected.
		if(totalImages!=0 && currentImage!=(totalImages-1)){
			mViewPager.setCurrentItem(getItem(1), true);
		}

	}

	// Gets the FileProvider authority ending in ".update_app.file_provider"
	private static String getFileProviderAuthority(final Context context) {
		PackageInfo info;

		try {
			// Searches the providers declared by this package for a FileProvider whose authority
			// has the given suffix, and returns null when the package lookup fails or nothing
			// matches.
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

		for (ProviderInfo provider : info.providers) {
			if (FileProvider.class.getName().equals(provider.name) && provider.authority.endsWith(".update_app.file_provider")) {
				return provider.authority;
			}
		}

		return null;
	}


	/**
	 * email the selected image using implicit intent
	 */
	public void goEmailImage(View v) {

		try {
			// Builds a send intent with empty recipient, subject and body and attaches the current
			// photo; files must be non-null here, which holds because the placeholder page
			// disables this button.
			final Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			email.setType("plain/text");
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			email.putExtra(android.content.Intent.EXTRA_TEXT, "");

			String imageURLToEmail = String.valueOf(files[mViewPager.getCurrentItem()]);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{

				email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri u = FileProvider.getUriForFile(mContext, "com.solvotor.pitchgauge.provider", new File(imageURLToEmail));
				email.putExtra(Intent.EXTRA_STREAM, u);

			}
			else {

				imageURLToEmail = "file://" + files[(mViewPager.getCurrentItem())];
				// Add the URL to the intent.

				email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				email.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageURLToEmail));

			}

			startActivity(Intent.createChooser(email, getString(R.string.send_email_message)));
		}
		catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(mContext, "No activity found to open this attachment.",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * for deleting the current photo from photo preview
	 */
	public void deleteImage(View v) {
		// Asks for confirmation. Only on OK is files[current item] deleted, after which the folder
		// is listed again and the pager is rebuilt.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.CONFIRM_DELETE);


		alert.setNegativeButton(R.string.CANCEL, null);
		alert.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String s = String.valueOf(files[mViewPager
								.getCurrentItem()]);
						final File file = new File(s);

						if (file.exists()) {
							if (file.delete()) {
								// Steps back before re-listing so the previous photo stays in
								// view: deleting index 2 of 4 moves to index 1, which is restored
								// after the new adapter is set. On index 0 nothing moves, so index
								// 0 then shows what was the second file.
								goBackImage(imageButton_left);
								// update the directory and filepath if a
								// file is deleted
								dir = null;
								files = null;
								dir = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/PitchGauge/");
								files = dir.listFiles();
								samplePagerAdapter.notifyDataSetChanged();

								if (files.length == 0) {

									titleTextView.setText("0/0");
									showPlacementImage = true;
									samplePagerAdapter.notifyDataSetChanged();

									// A fresh adapter is set because PagerAdapter's default
									// getItemPosition keeps existing pages, so
									// notifyDataSetChanged alone would not rebuild them.
									samplePagerAdapter = new SamplePagerAdapter();
									mViewPager.setAdapter(samplePagerAdapter);
								} else {
									// setAdapter resets the current item, so the page is read
									// first and restored without animation.
									int page = mViewPager.getCurrentItem();
									samplePagerAdapter = new SamplePagerAdapter();
									mViewPager.setAdapter(samplePagerAdapter);
									mViewPager.setCurrentItem(page, false);
									titleTextView.setText(Integer
											.toString(mViewPager
													.getCurrentItem() + 1)
											+ "/"
											+ Integer.toString(files.length));
								}

							}
						}

					}

				});

		alert.show();

	}


	static class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One placeholder page when there are no files, otherwise one page per file.
			if (files != null) {
				if(files.length == 0)
				{
					return 1; // the placement image
				}
				else
				{
					return files.length;
				}
			} else {
				return 1; // the placement image
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			if(files!=null && (files.length!=0 ||  showPlacementImage!=true))
			{
				// Decoded at the largest power-of-two reduction that still covers the screen's longer
				// side, so full-size photos do not fill the memory.
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes bounds only, filling outWidth and outHeight without
				// allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(String.valueOf(files[position]), options);
				int screenSide = Math.max(container.getResources().getDisplayMetrics().widthPixels,
						container.getResources().getDisplayMetrics().heightPixels);
				options.inSampleSize = 1;
				// For a 4000x3000 photo on a 1920x1080 screen (side 1920): 4000/2 = 2000 ≥ 1920
				// gives a sample size of 2; then 4000/4 = 1000 < 1920 stops the loop, so the image
				// is decoded at about 2000x1500.
				while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screenSide) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(String
						.valueOf(files[position]), options);
				PhotoView photoView = new PhotoView(container.getContext());
				photoView.setBackgroundResource(R.drawable.preview_image_black_separator);
				photoView.setImageBitmap(bitmap);
				// The view must be added to the container here; the same view is returned as the
				// page key that isViewFromObject compares.
				container.addView(photoView, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				return photoView;
			}

			// Placeholder path: shows a toast each time this page is built, fills the page with
			// the wallpaper drawable and disables all four buttons, so email and delete cannot
			// index into files.
			Toast.makeText(mContext,
					R.string.NO_IMAGE_TAKEN_LABEL_TWO, Toast.LENGTH_LONG).show();


			Bitmap bitmap = BitmapFactory.decodeResource( mContext.getResources(), R.drawable.wallpaper);
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageBitmap(bitmap);
			container.addView(photoView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

			//Disable buttons
			imageButton_left.setEnabled(false);
			imageButton_right.setEnabled(false);
			imageButton_email.setEnabled(false);
			imageButton_delete.setEnabled(false);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are keyed by their own view, so the object given back is the view to remove.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Every gesture callback returns false or does nothing, so no gesture is consumed and touches
	 * reach the pager and PhotoView.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
						   float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
							float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session is started here and ended in onStop, so the two calls stay paired
		// across each visible period.
		FlurryAgent.onStartSession(this);
		FlurryAgent.onPageView();

		// Records this activity under the screen name "Photo Album" with the Firebase instance
		// from AnalyticsTrackers.
		AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "Photo Album", getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
