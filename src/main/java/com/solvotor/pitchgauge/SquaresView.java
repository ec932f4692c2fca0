/*
 * Runs the roof-squares calculator screen. It reads length, width and pitch from three text fields
 * and a cut level chosen from an icon menu, then writes a total with waste and a total without
 * waste into two labels. Both Calculate buttons, the normal one and the small one, use the same
 * arithmetic in floorSquaresMethod, multiplier and cutLevelCalculated. Default shared preferences
 * hold the unit flag, the field contents (saved in onStop and onDestroy, restored in onCreate and
 * onStart), a running memory total and the remove-ads purchase flag. A banner ad is built in
 * onCreate unless that flag is set, and the billing handler removes or rebuilds it as purchase,
 * refund or cancel results arrive.
 */
package com.solvotor.pitchgauge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solvotor.pitchgauge.IconContextMenu.IconContextMenuOnClickListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The activity is the ad listener for every banner it builds. The two onClick overrides from the
 * listener interfaces are empty, so each button and dialog is handled by its own anonymous
 * listener.
 */
public class SquaresView extends Activity implements OnClickListener, DialogInterface.OnClickListener, OnTouchListener, AdListener, AdWhirlInterface {
	
	
	/**
	 * Set to this activity in onCreate so that the anonymous listeners and the billing handler can
	 * pass it to BillingHelper and Toast.
	 */
	private Context mContext;
	
	//** CUT LEVEL MENU PART ***//
	private final int CONTEXT_MENU_ID = 1;
	private IconContextMenu iconContextMenu = null;
	/**
	 * Menu item ids given to IconContextMenu. Each maps to the cut level of the same number, which
	 * the menu listener stores in selectedCutLevel; 0, set by Reset, means no level is chosen.
	 */
	private final int MENU_ITEM_1_ACTION  = 1;
	private final int MENU_ITEM_2_ACTION  = 2;
	private final int MENU_ITEM_3_ACTION  = 3;
	private final int MENU_ITEM_4_ACTION  = 4;
	private final int MENU_ITEM_5_ACTION  = 5;
	
	//*** Values *** //
	public int selectedCutLevel; 
	protected int mPos;
	protected String mSelection;
	boolean tempOff;
	/** Set once a failed banner has been replaced through startAdmob. */
	boolean hasStartedAdmob;
	/**
	 * Same literal that is passed to requestPurchase and compared in mTransactionHandler. All
	 * three must stay equal for a purchase to be recognised.
	 */
	public final String mProductId = "com.solvotor.pitchgauge.removeads";

	
	//** UI Button Initialization *** //
	ProgressDialog TransactionWaitingDialog;
	ImageButton popOutPitchGaugeWidget;
	ImageButton addToMemoryButton;
	ImageButton memory_clear_button;
	ImageButton memory_recall_button;
	
	/**
	 * Its label text doubles as the stored cut level: saveTextEditField writes the text and
	 * recoverTextEditState parses it back into selectedCutLevel.
	 */
	Button cutLevelSelector;
	public Button calculate;
	public Button reset;
	/**
	 * Second Reset and Calculate pair for short screens that show a banner. showTheAdsButton makes
	 * one pair visible and the other invisible, and each pair has its own listener doing the same
	 * steps.
	 */
	public Button calculateForSmallScreens;
	public Button resetForSmallScreens;
	
	//** UI Text Initialization *** //
	TextView pitchOrDegree;
	TextView measurements;
	TextView measurementsdegs;
	/**
	 * preFinalRoofLabel shows the total without waste and finalRoofLabel the total with waste. The
	 * memory methods parse both back as numbers, so they must hold plain numeric text.
	 */
	TextView finalRoofLabel;
	TextView preFinalRoofLabel;
	
	
	EditText lengthText;
	EditText widthText;
	EditText pitchText;
	//** Remove Ads Intialization *** //
	ImageButton removeAds;

	/**
	 * Shared by multiplier and cutLevelCalculated. adjustmentScale is added once per unit of pitch
	 * and once per cut level on top of multiplierFloat, as traced in cutLevelCalculated.
	 */
	static final float adjustmentScale = 0.043076920f; //Magic #
	static final float multiplierFloat = 1.0207692f; //Magic #
	
	/**
	 * True while the stored memory totals are zero. Reset reads it to decide whether to show the
	 * recall button again.
	 */
	public boolean isMemoryClear;
	protected static final String TAG = "SquaresView";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { //*** onCreate ***//
		super.onCreate(savedInstanceState);
		
		int height;
		int width;
        // The layout is chosen from the raw pixel size. Only a screen both narrower than 500 and
        // shorter than 830 pixels gets the compact layout, so 480x800 gets it and 480x854 does
        // not.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        
        Log.d(TAG,"Width:" + width);
        if (width < 500 && height < 830) {
        	
        setContentView(R.layout.squaresview); //Size of screen of Squaresview.xml
        }
        else {
        	setContentView(R.layout.squaresview_large); //Size of screen of Squaresview.xml
        }
        
        mContext = this;
        
        FlurryAgent.onPageView();
        
        
        removeAds = (ImageButton) findViewById(R.id.removeAdsButton);
        reset = (Button) findViewById(R.id.resetButton);
        calculate = (Button) findViewById(R.id.calculateButton);
        
        
        resetForSmallScreens = (Button) findViewById(R.id.resetButtonSmall);
        calculateForSmallScreens = (Button) findViewById(R.id.calculateButtonSmall);
        
        
        popOutPitchGaugeWidget = (ImageButton) findViewById(R.id.popOutPitchGaugeButton);
        addToMemoryButton = (ImageButton) findViewById(R.id.addToMemoryButton);
        memory_recall_button = (ImageButton) findViewById(R.id.memory_recall_button);
        memory_clear_button = (ImageButton) findViewById(R.id.memory_clear_button);
        startVoice = (ImageButton) findViewById(R.id.toggleVoice);
        
        //** CREATES ADS ***//
        if (!removeAdsPurchased()) {
        	// createMMAds adds the banner to the root layout, so it must run after setContentView.
        	// A later onReceiveAd uses the button views that are found just above.
        	createMMAds(true);
        }
        
        //******************************************//
        //******* Cut Level Variables ****************//
       
        
        Resources res = getResources();
        // The menu is built once here with five items labelled 1 to 5. A later showDialog on
        // CONTEXT_MENU_ID asks onCreateDialog to turn it into a dialog.
        iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
        
        //text is the cutlevel of 1,2,3,4,5
        iconContextMenu.addItem(res, "1", R.drawable.ic_menu_one, MENU_ITEM_1_ACTION);
        iconContextMenu.addItem(res, "2", R.drawable.ic_menu_two, MENU_ITEM_2_ACTION);
        iconContextMenu.addItem(res, "3", R.drawable.ic_menu_three, MENU_ITEM_3_ACTION);
        iconContextMenu.addItem(res, "4", R.drawable.ic_menu_four, MENU_ITEM_4_ACTION);
        iconContextMenu.addItem(res, "5", R.drawable.ic_menu_five, MENU_ITEM_5_ACTION);
        
       
       FlurryAgent.onPageView();
      
      
      //*******************************//
      //** Main Code **//
    
       
        lengthText = (EditText)findViewById(R.id.lengthText);
        widthText = (EditText)findViewById(R.id.widthText);
        pitchText = (EditText)findViewById(R.id.pitchText);
        
        cutLevelSelector = (Button)findViewById(R.id.cutlevelselector);
        
        pitchOrDegree = (TextView)findViewById(R.id.meterFeetLabelLength);
        measurements = (TextView)findViewById(R.id.meterFeetLabeWidth);
        measurementsdegs = (TextView)findViewById(R.id.standardDegreeLabel);
        preFinalRoofLabel = (TextView)findViewById(R.id.withoutwastecalculatedtext);
        finalRoofLabel = (TextView)findViewById(R.id.totalsquaresnumbers); 
        
        
        
        ImageButton lengthInfoButton = (ImageButton) findViewById(R.id.lengthInfoButton);
        ImageButton widthInfoButton = (ImageButton) findViewById(R.id.widthInfoButton);
        ImageButton pitchInfoButton = (ImageButton) findViewById(R.id.pitchInfoButton);
        ImageButton cutInfoButton = (ImageButton) findViewById(R.id.cutInfoButton);
        
        // The unit flag is read here only to label the fields. The calculations read it again on
        // every call, so these labels follow a change only when the activity is created again.
        if (loadYesMetricOrNoStandardBoolKey()) {
        	pitchOrDegree.setText("M");
        	measurements.setText("M");
        	measurementsdegs.setText("xx°");
        }
        else {
        	pitchOrDegree.setText("FT");
        	measurements.setText("FT");
        	measurementsdegs.setText("x/12");
        }
        

        // memoryClear zeroes the stored memory and both labels on every create, so it must run
        // before recoverTextEditState, which then puts the last saved label texts back. Both calls
        // need the label and memory button views found above.
        memoryClear();
        isMemoryClear = true;
        
        
        
        recoverTextEditState();
        
        //** CREATING LISTENERS FOR EACH BUTTON **//
        removeAds.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	
            	// The completion handler is registered and the billing service started before
            	// either dialog shows, so the handler is in place before a purchase or restore can
            	// begin.
            	FlurryAgent.onEvent("Remove Ads Selected");
            	//***********************************************************//
                	BillingHelper.setCompletedHandler(mTransactionHandler);

                	startService(new Intent(mContext, BillingService.class));
            
                	 // The variant with a Restore button is offered on the first three clicks,
                	 // which are counted in preferences, and the plain variant afterwards.
                	 if (isThisTheOneOfThreeTimesDialogShown()) {
            			 alertDialogRemoveAdsWithRestoreButton();
            		 }
            		 else {
            			 alertDialogRemoveAds();
            		 }
            	 //****************//
                
            }
        });

        
        cutLevelSelector.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
               
               FlurryAgent.onEvent("Select Cut Level PopUp");
               
               // This dialog is managed by the activity: the first call for this id goes through
               // onCreateDialog and later calls reuse the same dialog.
               showDialog(CONTEXT_MENU_ID);
             
           }
       });
        
         calculate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
    			
    			//******************************************//
    			
    				try {
    					
    					FlurryAgent.onEvent("SquareView Calculate");
    					// calculateWithoutWaste fills the without-waste label first. The total is
    					// then floor squares times the pitch and cut-level factor. An empty or
    					// non-numeric field makes Float.valueOf throw, and the empty catch leaves
    					// both labels as they were. Example in feet: 40 by 30 at pitch 6 and cut
    					// level 1 gives 12 × 1.3223 = 15.87.
    					calculateWithoutWaste();
    					
			    		 	loadYesMetricOrNoStandardBoolKey();
			    		 	float square = floorSquaresMethod() * cutLevelCalculated();
		    		 	    
		    			    
		    			    // String.format uses the default locale, so the label may read 15,87.
		    			    // The memory methods replace the comma with a dot before parsing.
		    			    String result = String.format("%.2f",square);
		    		    	finalRoofLabel.setText(String.valueOf(result));
				    
		    }
    		 catch(Exception e) {
                }
            
        }
    });
         
         calculateForSmallScreens.setOnClickListener(new OnClickListener() {
             public void onClick(View v) {
     			
     			//******************************************//
     			
     				try {
     					
     					FlurryAgent.onEvent("SquareView Calculate Small");
     					// Same steps as the normal Calculate button, for the small-screen pair.
     					calculateWithoutWaste();
     					
 			    		 	float square = floorSquaresMethod() * cutLevelCalculated();
 		    		 	    
 		    			    
 		    			    String result = String.format("%.2f",square);
 		    		    	finalRoofLabel.setText(String.valueOf(result));
 				    
 		    }
     		 catch(Exception e) {
                 }
             
         }
     });
       
         

         reset.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              	try {
	           			// Clears the inputs, the cut level and both labels but keeps the memory
	           			// totals in preferences. When memory is not empty the recall button comes
	           			// back; the clear button stays hidden until a recall.
	           			FlurryAgent.onEvent("Reset SquareView");
	           	        
	           	        lengthText.setText("");
	           	        widthText.setText("");
	           	        pitchText.setText("");
	           	        
	           	     	cutLevelSelector.setText("Select");
	           	     	selectedCutLevel = 0;
	           	     	
	           	        finalRoofLabel.setText("0.00");
	           	        preFinalRoofLabel.setText("0.00");
	           	     
	           	        if (isMemoryClear == true) {
	           	        	memory_recall_button.setVisibility(View.GONE);
		           	        memory_clear_button.setVisibility(View.GONE);
	           	        }
	           	        else {
	           	        	memory_recall_button.setVisibility(View.VISIBLE);
		           	        memory_clear_button.setVisibility(View.GONE);	
	           	        }
	           	        	
	           	       
              	 }
	           	     catch(Exception e) { 
    				}
           	   }
       	  }
         ); 
         
         resetForSmallScreens.setOnClickListener(new OnClickListener() {
             public void onClick(View v) {
               	try {
 	           			FlurryAgent.onEvent("Reset SquareView Small");
 	           	        
 	           	        lengthText.setText("");
 	           	        widthText.setText("");
 	           	        pitchText.setText("");
 	           	        
 	           	     	cutLevelSelector.setText("Select");
 	           	     	selectedCutLevel = 0;
 	           	     	
 	           	        finalRoofLabel.setText("0.00");
 	           	        preFinalRoofLabel.setText("0.00");
 	           	     
 	           	        if (isMemoryClear == true) {
 	           	        	memory_recall_button.setVisibility(View.GONE);
 		           	        memory_clear_button.setVisibility(View.GONE);
 	           	        }
 	           	        else {
 	           	        	memory_recall_button.setVisibility(View.VISIBLE);
 		           	        memory_clear_button.setVisibility(View.GONE);	
 	           	        }
 	           	        	
 	           	       
               	 }
 	           	     catch(Exception e) { 
     				}
            	   }
        	  }
          );
         
 		lengthInfoButton.setOnClickListener(new OnClickListener() {
 			
			public void onClick(View v) {
				FlurryAgent.onEvent("Clicked Legnth Info View");
			    // Each info screen is opened by an implicit action string, so an activity must
			    // declare that action in the manifest, or startActivity throws
			    // ActivityNotFoundException.
			    Intent lengthInfoIntent = new Intent("com.solvotor.pitchgauge.LENGTHINFO");
			    startActivity(lengthInfoIntent);
			}
		});
         
 		widthInfoButton.setOnClickListener(new OnClickListener() {
 			
			public void onClick(View v) {
				FlurryAgent.onEvent("Clicked Width Info View");
			    Intent widthInfoButton = new Intent("com.solvotor.pitchgauge.WIDTHINFO");
			    startActivity(widthInfoButton);
			}
		});
 		
 		pitchInfoButton.setOnClickListener(new OnClickListener() {
 			
			public void onClick(View v) {
				FlurryAgent.onEvent("Clicked Pitch Info View");
			    Intent pitchInfoButton = new Intent("com.solvotor.pitchgauge.PITCHINFO");
			    startActivity(pitchInfoButton);
			}
		});
 		
 		cutInfoButton.setOnClickListener(new OnClickListener() {
 			
			public void onClick(View v) {
				FlurryAgent.onEvent("Clicked Cut Info View");
			    Intent cutInfoBintent = new Intent("com.solvotor.pitchgauge.CUTINFO");
			    startActivity(cutInfoBintent);
			}
		});
         
 		popOutPitchGaugeWidget.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.onEvent("Pitch Gauge Widget PopOut");
				Intent i = new Intent(SquaresView.this, PopoverPitchGaugeWidget.class);
				// onActivityResult handles request code 10 and writes the captured pitch into
				// pitchText.
				startActivityForResult(i, 10);
				

			}
		});
         
         
 		addToMemoryButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.onEvent("Add To Memory");
				// Adds the two results now shown to the stored memory totals.
				addSlopeToMemory();
			}
		});
         
 		iconContextMenu.setOnClickListener(new IconContextMenuOnClickListener() {

			public void onClick(int menuId) {
				
				// Stores the chosen level and copies it into the button text, which is what
				// saveTextEditField saves. An id outside 1 to 5 changes nothing.
				switch(menuId) {
				case MENU_ITEM_1_ACTION:
                      selectedCutLevel = 1;
                      cutLevelSelector.setText("1");
                      break;
                case MENU_ITEM_2_ACTION:
                	  selectedCutLevel = 2;
                	  cutLevelSelector.setText("2");
                      break;
                case MENU_ITEM_3_ACTION:
                	  selectedCutLevel = 3;
                	  cutLevelSelector.setText("3");
                      break;
                case MENU_ITEM_4_ACTION:
                	  selectedCutLevel = 4;
                	  cutLevelSelector.setText("4");
                     break;
                case MENU_ITEM_5_ACTION:
                	  selectedCutLevel = 5;
                	  cutLevelSelector.setText("5");
                     break;
				}

			}
		});
 		
 		memory_recall_button.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.onEvent("Memory Recall");
				// Recall replaces both labels with the stored totals, so any fresh result shown
				// there is overwritten, not added.
				wobbleThisView(finalRoofLabel);
				memoryRecall();
				
				
			}
		});
 		
 		memory_clear_button.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.onEvent("Memory Clear");
				memoryClear();
				
			}
		});
         
        }//************************ END ON CREATE ***********************//
	
	
	   /**
	    * Called through showDialog. Only CONTEXT_MENU_ID builds the cut-level menu. Any other id,
	    * including 0, which is only logged, goes to the base class, and the base class returns
	    * null.
	    */
	   @Override
	   protected Dialog onCreateDialog(int id) {
		        Dialog dialog;
		        if (id == CONTEXT_MENU_ID) {
		        	Log.d("onDialogCreated", "create: CONTEXT_MENU_ID");
		           dialog = iconContextMenu.createMenu("Choose the cut level");
		        } else {
		        	if (id == 0) {
		        		Log.d("onDialogCreated", "create: _listeningDialog");
		        	}
		            dialog = super.onCreateDialog(id);
		           
		        }
		      
		        return dialog;
		    }

	
	
	/**
	 * Opens the analytics session and restores the fields saved by onStop each time the screen
	 * becomes visible. On first launch this repeats the restore already done in onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,getString(R.string.flurryid));
		recoverTextEditState();
		
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		saveTextEditField();
		
	}
	
    /**
     * The billing service is stopped only when BillingHelper.amIDead returns false, and an
     * IllegalArgumentException from stopping it is ignored. The fields are then saved, as in
     * onStop.
     */
    @Override
	protected void onDestroy() {
    	super.onDestroy(); 
    	 
        if(!BillingHelper.amIDead()) {
        	
        	 Log.d("SquaresView", "BILLING Services DID unbind");
        	try { 
     		BillingHelper.stopService();
     		
     	} catch (IllegalArgumentException e) {}}
        	
        
        saveTextEditField();
    	 
     }
    
    // ****************** //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, the pitch gauge pop-out, is handled; other codes do nothing.
        switch(requestCode) {
        case (10) :
        {
        	// Request code 10 matches the pitch gauge pop-out started below. Accept returns the shown
        	// pitch as text; cancel and back return a float 0, which leaves the current pitch text alone.
        	String capturedPitch = data.getExtras().getString("capturedPitch");
        	if (capturedPitch != null) {
        		pitchText.setText(capturedPitch);
        	}
            break;
            }
           }
         }
    	
    	
    /**
     * Fills only the without-waste label by dividing the total with waste by a factor that rises
     * with the cut level, from 1.1 at level 1 to 1.165 at level 5. With selectedCutLevel 0 no
     * branch matches and the label keeps its old text. Example: a total of 15.8677 at level 1
     * gives 15.8677 / 1.1 = 14.43.
     */
    public void calculateWithoutWaste() {
    	if ( selectedCutLevel == 1 ) {
	    	float square = (float) (((floorSquaresMethod() * cutLevelCalculated()) / 1.1)); 
		    String result1 = String.format("%.2f",square);
	    	preFinalRoofLabel.setText(String.valueOf(result1));
    	}
    	if ( selectedCutLevel == 2 ) {
	    	float square = (float) (((floorSquaresMethod() * cutLevelCalculated()) / 1.123)); 
		    String result1 = String.format("%.2f",square);
	    	preFinalRoofLabel.setText(String.valueOf(result1));
    	}
    	if ( selectedCutLevel == 3 ) {
	    	float square = (float) (((floorSquaresMethod() * cutLevelCalculated()) / 1.130)); 
		    String result1 = String.format("%.2f",square);
	    	preFinalRoofLabel.setText(String.valueOf(result1));
    	}
    	if ( selectedCutLevel == 4 ) {
	    	float square = (float) (((floorSquaresMethod() * cutLevelCalculated()) / 1.145)); 
		    String result1 = String.format("%.2f",square);
	    	preFinalRoofLabel.setText(String.valueOf(result1));
    	}
    	if ( selectedCutLevel == 5 ) {
	    	float square = (float) (((floorSquaresMethod() * cutLevelCalculated()) / 1.165)); 
		    String result1 = String.format("%.2f",square);
	    	preFinalRoofLabel.setText(String.valueOf(result1));
    	}
    }
    
    
   
    /**
     * Floor area in hundreds of square feet. Metric input is first converted from meters to feet,
     * then length times width is scaled by 0.01. Example: 40 by 30 feet gives 1200 × 0.01 = 12. 10
     * by 10 meters gives 32.81 squared, about 1076.39, so 10.76. An empty or non-numeric field
     * throws NumberFormatException to the caller.
     */
    public float floorSquaresMethod() {

    	float floorSquaresFloat;

		if (loadYesMetricOrNoStandardBoolKey()) {
			float lengthFeet = (float) (Float.valueOf(lengthText.getText().toString()) * 3.2808399) ;
			float widthFeet = (float) (Float.valueOf(widthText.getText().toString()) * 3.2808399);
			float lengthxwidth = lengthFeet * widthFeet;
			floorSquaresFloat = (float) (lengthxwidth * 0.01);
		}
		else {
			float lengthFeet =  Float.valueOf(lengthText.getText().toString());
			float widthFeet =  Float.valueOf(widthText.getText().toString());
			float lengthxwidth = lengthFeet * widthFeet;
			floorSquaresFloat = (float) (lengthxwidth * 0.01);
		}
		
		return floorSquaresFloat;
    }
    
   
    
    /**
     * Turns the entered pitch into a factor. In metric mode the field holds degrees, which become
     * rise per 12 as 12 times the tangent; in standard mode it already holds rise per 12. Example:
     * 6 gives 6 × 0.04307692 + 1.0207692 = 1.2792. 30 degrees gives 12 × tan 30° = 6.928, so
     * 1.3192.
     */
    public float multiplier() {
    	
    	
    	float multiply;
    	
		if (loadYesMetricOrNoStandardBoolKey()) {
			float degreeToConvertToPitch = Float.valueOf(pitchText.getText().toString());
			
			float pitchTemp  = (float) (Math.PI * degreeToConvertToPitch/180);
			float pitch = (float) (12 * Math.tan(pitchTemp));
			multiply = (pitch * adjustmentScale) + multiplierFloat;
			
		}
		else {
			float pitch = Float.valueOf(pitchText.getText().toString());
			multiply = (pitch * adjustmentScale) + multiplierFloat;
			
		}
		
    	return multiply;
    	
    }
    
    /**
     * Adds one adjustmentScale per cut level to the pitch factor. Example: pitch 6 at level 1
     * gives 0.04308 + 1.27923 = 1.32231. At level 0, after Reset, the result is the pitch factor
     * alone.
     */
    public float cutLevelCalculated() {
    	
    	float finalCutLevel = selectedCutLevel * adjustmentScale;
    	finalCutLevel = finalCutLevel + multiplier();
    	return finalCutLevel;
    }
   
    
   /**
    * true shows the remove-ads button and the small Reset and Calculate pair and hides the normal
    * pair. false hides the remove-ads button and the small pair and shows the normal pair. Hidden
    * buttons use INVISIBLE, so they still take their space in the layout.
    */
   public void showTheAdsButton(boolean yesOnNoOff) {
	   
	   if (yesOnNoOff) {
		   FlurryAgent.onEvent("Show Small Ads Button: YES");
		   Log.d(TAG, "showTheAdsButton: True");
		   removeAds.setVisibility(View.VISIBLE);
		   
		   
		   resetForSmallScreens.setVisibility(View.VISIBLE);
           calculateForSmallScreens.setVisibility(View.VISIBLE);
           
           reset.setVisibility(View.INVISIBLE);
           calculate.setVisibility(View.INVISIBLE);
           
	   }
	   if ( !yesOnNoOff ) {
		   FlurryAgent.onEvent("Show Small Ads Button: NO");
		   Log.d(TAG, "showTheAdsButton: False");
		   removeAds.setVisibility(View.INVISIBLE);
		   
		   resetForSmallScreens.setVisibility(View.INVISIBLE);
           calculateForSmallScreens.setVisibility(View.INVISIBLE);
           
           reset.setVisibility(View.VISIBLE);
           calculate.setVisibility(View.VISIBLE);
	   }
   }

   public void adWhirlGeneric() {
   }
   
   /**
    * Static, so every instance of this activity shares one banner reference. createMMAds and
    * startAdmob replace it, and createMMAds(false) hides it and drops it.
    */
   private static AdView adMobView;
	 /**
	  * true builds a banner sized to the screen width and adds it along the bottom of the root
	  * layout. false hides the current banner, restores the normal buttons and drops the
	  * reference. The width ranges (320 and below, 321 to 599, 600 and above) cover every width,
	  * so exactly one branch builds a banner.
	  */
	 public void createMMAds(boolean switchTo) { 
	    
	    if (switchTo) {
	    	
	        int height;
	        int width;
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        height = displaymetrics.heightPixels;
	        width = displaymetrics.widthPixels;
	        
	        Log.e(TAG,String.valueOf(width));
	        Log.d(TAG,String.valueOf(height));
	        
	        if (adMobView != null ) {
	        	adMobView = null;
	        }
	        
	        
	        if ( width >= 600) {
	        	Log.d(TAG, "XLarge Screen");
	            FlurryAgent.onEvent("Ads ON MainView-XLarge");
    			adMobView = new AdView(SquaresView.this, new AdSize(600,66), "/YOUR_NETWORK_CODE/Android_Portrait_600x66");
    			adMobView.setAdListener(SquaresView.this);
	        }
	         
	        
	        if ( width >= 321 && width <= 599) {
	        	Log.d(TAG, "Large Screen");
	            FlurryAgent.onEvent("Ads ON MainView-Large");
    			adMobView = new AdView(SquaresView.this, new AdSize(320,51), "/YOUR_NETWORK_CODE/Android_Portrait_320x50_2x");
    			adMobView.setAdListener(SquaresView.this);
	        }
	        
	        if ( width <= 320 ) {
	        	Log.d(TAG, "Small Screen");
	            FlurryAgent.onEvent("Ads ON MainView-Small");
    			adMobView = new AdView(SquaresView.this, new AdSize(320,50), "/YOUR_NETWORK_CODE/Android_Portrait_320x50");
    			adMobView.setAdListener(SquaresView.this);
	        }
	         
	          //*** Adds To Main View Element ***//
	           RelativeLayout adFrameLayout = (RelativeLayout) findViewById(R.id.squaresview);
	           // Full width, wrapped height and aligned to the parent bottom, so the banner sits
	           // along the bottom edge of the RelativeLayout.
	           RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	           lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	           
	           adFrameLayout.addView(adMobView, lp);
	           AdRequest adRequest = new AdRequest();
	           
	           adMobView.loadAd(adRequest);
	       }
	    
	    // Acts only when a banner reference exists. If none exists, the buttons and the remove-ads
	    // button keep their current visibility.
	    if ( !switchTo ) {
	    	Log.d(TAG, "Ads Switched To: False");
	        if (adMobView != null) {
	        	adMobView.setVisibility(View.GONE);
	        	showTheAdsButton(false);
	        	adMobView = null;
	            FlurryAgent.onEvent("Ads OFF MainView");
	            Log.d(TAG, "Ads MADE NULL");
	        }
	    }
	    
	} 
     
    
	/**
	 * Builds another banner from the standard size presets; onFailedToReceiveAd calls it after the
	 * first failure. Screens 728 pixels or wider get the leaderboard size, 351 to 727 the IAB
	 * banner, and narrower screens the plain banner. The keyword set below is sent with the
	 * request.
	 */
	public void startAdmob() {
    	
        int width;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        Log.d(TAG,"Width: " + width);
        
        if ( width >= 728 ) {
        	FlurryAgent.onEvent("Ads ON MainView-Large");
    	adMobView = new AdView(this, AdSize.IAB_LEADERBOARD, "YOUR_ADMOB_PUBLISHER_ID");}
        else if (width >= 351) {
        FlurryAgent.onEvent("Ads ON MainView-Large");
    	adMobView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        }
        else {
            FlurryAgent.onEvent("Ads ON MainView-Small");
	    	adMobView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");}
    	    
    	adMobView.setAdListener(this);
    
    	//*** Adds To Main View Element ***//
    	RelativeLayout adFrameLayout = (RelativeLayout) findViewById(R.id.squaresview);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
    	// Added to the same root layout as any earlier banner and aligned to the bottom in the
    	// same way.
    	adFrameLayout.addView(adMobView, lp);
		   AdRequest adRequest = new AdRequest();
		   Set<String> keywords = new HashSet<String>();
		   keywords.add("roof");
		   keywords.add("roofing");
		   keywords.add("adjuster");
		   keywords.add("storm");
		   keywords.add("hail");
		   keywords.add("tornado");
		   keywords.add("wind damage");
		   keywords.add("contractor");
		   keywords.add("insurance");
		   keywords.add("adjusting"); 
		   adRequest.setKeywords(keywords);
            
    	adMobView.loadAd(adRequest);
    }
    
    
    
    /**
     * Saves the flag that removeAdsPurchased reads at the next onCreate. commit writes
     * synchronously before returning.
     */
    public void saveRemoveAdsTo(boolean removeAdsBool) {
    	Log.i(TAG, "Save to Remove Ads");
    	FlurryAgent.onEvent("SAVE REMOVE ADS: True");
    	 SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);
    	 
    	 SharedPreferences.Editor editor = app_preferences.edit();
    	 editor.putBoolean("RemoveAdsBool", removeAdsBool);
         editor.commit(); //Must Call commit every time!!
         
         
    }
    
    
    /**
     * Defaults to false, so ads are shown until a purchase has been recorded.
     */
    private boolean removeAdsPurchased() {
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	  boolean adsRemoved = prefs.getBoolean("RemoveAdsBool", false);
    	  return adsRemoved; 
    }
    
    
 // Create the 3 times AlertDialog nag
    public void alertDialogRemoveAdsWithRestoreButton() {
    	// Yes starts a purchase when billing is supported and otherwise shows the restrictions
    	// notice. Restore asks for earlier transactions to be replayed. No only closes the dialog.
    	// Restore and No both make the remove-ads button visible.
    	Log.d("**Dialog Check","Remove Ads Dialog Pop Up");
    	FlurryAgent.onEvent("alertDialogRemoveAdsWithRestoreButton");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Remove Ads Feature");
    	builder.setMessage("We know ads can get annoying so we give you the option to remove them. Removing ads will could possibly move buttons around to better fit the screen it the ads were in the way. Would you like to pay $1.99 to remove all ad banners from your Pitch Gauge? This will also be included in any future updates.")
    	       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		            //** ON CLICK FOR RUNNING PURCHASE REQUEST **//
		        Log.d("SquaresView","buying: Remove Ads");
		   		// Check if BILLING SUPPORTED!
		        if (BillingHelper.isBillingSupported()) {
		            	// mTransactionHandler was registered with BillingHelper when the
		            	// remove-ads button was clicked, before this dialog opened.
		            	BillingHelper.requestPurchase(mContext, "com.solvotor.pitchgauge.removeads");
		        } else {
		            // Show a dialog saying billing is not supported.
		            Log.i("SquaresView","Can't purchase on this device. Restrictions ON");
		            alertDialogRestrictionsOn();
		        } //************************//
		        }
		       })
		      
    	       .setNegativeButton("Restore", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   removeAds.setVisibility(View.VISIBLE);
    	        	    // Shows a waiting dialog that cannot be cancelled, so it closes only when
    	        	    // mTransactionHandler dismisses it.
    	        	    checkRestorePurchase();
    	                dialog.cancel();
    	           }
    	       })
    	       
    	       .setNeutralButton("No", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   removeAds.setVisibility(View.VISIBLE);
        	        	   dialog.cancel();
        	        	   //***********************************************************//
        	           }
        	       });
    	       
    	AlertDialog alert = builder.create();
    	alert.show();
	   
    }
    
    
    
   // Create the AlertDialog nag
    public void alertDialogRemoveAds() {
    	// The same offer without the Restore button, shown from the fourth remove-ads click on.
    	Log.d("**Dialog Check","Remove Ads Dialog Pop Up");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Remove Ads Feature");
    	builder.setMessage("We know ads can get annoying so we give you the option to remove them. Removing ads will also move certain buttons around to better fit the screen. Would you like to pay $1.99 to remove all ad banners from your Pitch Gauge? This will also be included in any future updates.")
    	       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		          //** ON CLICK FOR RUNNING PURCHASE REQUEST **//
		        Log.d("SquaresView","buying: Remove Ads");
		   		// Check if BILLING SUPPORTED!
		        if (BillingHelper.isBillingSupported()) {
		            	BillingHelper.requestPurchase(mContext, "com.solvotor.pitchgauge.removeads");
		        } else {
		            // Show a dialog saying billing is not supported.
		            Log.i("SquaresView","Can't purchase on this device. Restrictions ON");
		            alertDialogRestrictionsOn();
		        } //************************//
		        }
		       })
		      
    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   removeAds.setVisibility(View.VISIBLE);
    	        	   dialog.cancel();
    	        	   //***********************************************************//
    	           }
    	       });
    	       
    	AlertDialog alert = builder.create();
    	alert.show();
	   
    }
    
    
   /**
    * Shown when BillingHelper reports that billing is not supported. It cannot be cancelled, so
    * only OK closes it.
    */
   public void alertDialogRestrictionsOn() {
	   Log.d("SquaresView", "Restrictions On Dialog Pop Up");
  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	builder.setMessage("You are not authorized to purchase from the Android Store. Please verify that all purchasing restrictions are temporary off.")
  	       .setCancelable(false)
  	       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
  	           public void onClick(DialogInterface dialog, int id) {
  	                dialog.cancel();
  	           }
  	       });
  	
  	AlertDialog alert = builder.create();
  	alert.show();
	   
    }
   
   /**
    * Shown by mTransactionHandler after the remove-ads flag is saved and the banner is hidden.
    */
   public void alertDialogPurchasesCompleted() {
	   Log.d("SquaresView", "Success Remove ads alert");
   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	builder.setMessage("All ad banners were successfully removed. Thanks for supporting Pitch Gauge in trying to make the roofing industry safer and easier!!!")
   	       .setCancelable(false)
   	       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
   	           public void onClick(DialogInterface dialog, int id) {
   	                dialog.cancel();
   	           }
   	       });
   	
   	AlertDialog alert = builder.create();
   	alert.show();
	   
    }
   
   
   
   
   /**
    * Notice that cannot be cancelled and closes only with OK.
    */
   public void alertDialogPurchasesCanceled() {
	   Log.d("SquaresView", "Cancel AlertDialog");
  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	builder.setMessage("You can choose to remove ads later if you would like.")
  	       .setCancelable(false)
  	       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
  	           public void onClick(DialogInterface dialog, int id) {
  	               dialog.cancel();
  	           }
  	       });
  	
  	AlertDialog alert = builder.create();
  	alert.show();
	   
    }

   /**
    * Notice that cannot be cancelled and closes only with OK.
    */
   public void alertDialogPurchasesRefunded() {
	   Log.d("SquaresView", "Refund AlertDialog");
  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	builder.setMessage("Looks like your account got refunded for the 'Remove Ads' feature. You can choose to purchase the feature later if you would like.")
  	       .setCancelable(false)
  	       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
  	           public void onClick(DialogInterface dialog, int id) {
  	                dialog.cancel();
  	           }
  	       });
  	
  	AlertDialog alert = builder.create();
  	alert.show();
	   
    }
    
 // ****************** //
 //      PURCHASE      //
   // ****************//
   
   /**
    * Asks the billing service to restore previous transactions and shows a
    * waiting dialog until the result arrives.
    */
    public void checkRestorePurchase () {
		
		// Each restore request gets a new nonce. The dialog below stays up until
		// mTransactionHandler gets a result and dismisses it.
		BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
		
    	//Show the dialog while waiting to clear transactions with Market
		TransactionWaitingDialog = new ProgressDialog(this);
    	TransactionWaitingDialog.setMessage("Please wait...");
    	TransactionWaitingDialog.setCancelable(false);
    	TransactionWaitingDialog.show();
	}
    
    // ****************** //
    public Handler mTransactionHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// msg.what selects the branch. 9999 takes the error branch at the end; any other value
    		// is treated as a transaction result that carries a productID string in its data
    		// bundle.
    		int requestCode = msg.what;
    		
    		if (requestCode != 9999) {
	    		String transactionItem = new String(msg.getData().getString("productID"));
	    		
	        	if (TransactionWaitingDialog != null) {
	        		TransactionWaitingDialog.dismiss();
	    		}
	    		
	        	//*********************************************//
	        	if (BillingHelper.latestPurchase.isPurchased()) {
	    			Log.d("SquaresView","PRODUCT ID: " + transactionItem);
	    			
	    			//** SAVE TO PREFERENCES ON PURCHASE **//
	            	if (transactionItem.equals("com.solvotor.pitchgauge.removeads") ) { 
	            		
	            		if (TransactionWaitingDialog != null) {
	                		TransactionWaitingDialog.dismiss();
	            		}
	            		
	            		
	            		// The flag is saved before the banner is removed, so the next onCreate
	            		// skips ads. createMMAds(false) then hides the banner and restores the
	            		// normal buttons.
	            		saveRemoveAdsTo(true);
	            		createMMAds(false);
	            		alertDialogPurchasesCompleted();
	            		
	            		Log.d("SquaresView","YES");
	                }
	                
	                else {Log.d("SquaresView","NO");}
	            }
	    		//***************************************************//
	    		
	    		if (BillingHelper.latestPurchase.isRefunded()) {
	        		Log.d("SquaresView","REFUNDED");
	        		if (TransactionWaitingDialog != null) {
	        			TransactionWaitingDialog.dismiss();
	        		}
	        		
	        		// A refund clears the flag and builds a new banner at once, so ads come back
	        		// without a restart.
	        		if (transactionItem.equals("com.solvotor.pitchgauge.removeads")) {
	        			saveRemoveAdsTo(false);
	        			createMMAds(true);
	        			
	        			Toast.makeText(mContext, "You account has been refunded for the Remove Ads feature.", Toast.LENGTH_LONG).show();
	        		}
	    			//***************************************************//
	    		}
	    		
	    		if (BillingHelper.latestPurchase.isCanceled()) {
	    			if (TransactionWaitingDialog != null) {
	    				TransactionWaitingDialog.dismiss();
	    			}
	    			
	    			Toast.makeText(mContext, "Transaction Canceled", Toast.LENGTH_LONG).show();
	    		}
    		} else {
    			// Error results close any waiting dialog and show a toast. The response code taken
    			// from arg2 is only logged.
    			Log.d("SquaresView","CANCELED");
    			if (TransactionWaitingDialog != null) {
    				TransactionWaitingDialog.dismiss();
    			}
    			
    			C.ResponseCode code = C.ResponseCode.valueOf(msg.arg2);
    			
    			Log.i("SquaresView", "Error code: "+ code.toString());
    			
    			Toast.makeText(mContext, "Transaction Error :(", Toast.LENGTH_LONG).show();
    		}
    	}
    };
   
       
       
       
       
       /**
        * Reads the unit flag on every call. A missing key means feet and x/12 pitch; true means
        * meters and degrees.
        */
       public boolean loadYesMetricOrNoStandardBoolKey() {
			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean yesMetricNoStandard = app_preferences.getBoolean("yesMetricNoStandard", false);
			
			return yesMetricNoStandard;
		}
       
       
       //** VISUAL WIDGET FOR MEMORY ***//
       
       //***********//
       //** Clear **//
       
       public void memoryClear() {
    	   // Zeroes both stored totals and both labels and hides both memory buttons.
    	   // addSlopeToMemory shows the recall button again once a nonzero result is added.
    	   memory_recall_button.setVisibility(View.GONE);
   	       memory_clear_button.setVisibility(View.GONE);
    	   
    	   SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);
    	   
    	   SharedPreferences.Editor editor = app_preferences.edit();
    	   
    	   editor.putFloat("MemoryRoofLabel", 0);
		   editor.putFloat("MemoryFloorSquares", 0);
    	   editor.commit();
    	   
    	   preFinalRoofLabel.setText("0.00");
   		   finalRoofLabel.setText("0.00"); 
   		   
   		isMemoryClear = true;
       }
       
       //** Add **//
       
       public void addSlopeToMemory() {
    	     	   
    	   // Adds the two results now shown to the stored totals, but only when the without-waste
    	   // label is nonzero, so a 0.00 label after Reset or memoryClear adds nothing. Example:
    	   // stored 0 and 0 with labels 14.43 and 15.87 gives 14.43 and 15.87; adding 10.00 and
    	   // 11.00 next gives 24.43 and 26.87. A parse failure is logged and nothing is saved.
    	   try {
    		   float totalFloorSquaresToAdded = 0;
    		   float totalRoofSquaresToAdded = 0; 
    		   float totalFloorSquaresSaved = 0;
        	   float totalRoofSquaresSaved = 0; 
        	   
    		   // Commas become dots because the labels were written with the default locale.
    		   if ( Float.valueOf(preFinalRoofLabel.getText().toString().replace(",", ".")) !=0 ) {
    			   
    			   wobbleThisView(preFinalRoofLabel);
    			   wobbleThisView(finalRoofLabel);
             	   isMemoryClear = false;
            	   memory_recall_button.setVisibility(View.VISIBLE);
        	   
        	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	   totalFloorSquaresSaved = prefs.getFloat("MemoryFloorSquares", 0);
        	   totalRoofSquaresSaved = prefs.getFloat("MemoryRoofLabel", 0);
        			   
        			   
        			totalFloorSquaresToAdded = Float.valueOf(preFinalRoofLabel.getText().toString().replace(",", ".")) + totalFloorSquaresSaved;
          		  	totalRoofSquaresToAdded = Float.valueOf(finalRoofLabel.getText().toString().replace(",", ".")) + totalRoofSquaresSaved;
          		  	
          		  	//Saving
          		 SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);
          		  	
        	     SharedPreferences.Editor editor = app_preferences.edit();
        		   
        		   editor.putFloat("MemoryRoofLabel", totalRoofSquaresToAdded);
        		   editor.putFloat("MemoryFloorSquares", totalFloorSquaresToAdded);
        		   
        		   editor.commit();  
        		   }
    	   } 
    	   	catch (Exception e) {
    		Log.d(TAG,"TextView Error: " + e);
    	   }
       } 
       
       /**
        * Subtracts the results now shown from the stored totals when both stored totals are at
        * least as large. Otherwise both results stay 0 and zeros are written, which clears the
        * memory. Example: stored 30.00 and 31.74 with labels 14.43 and 15.87 leaves 15.57 and
        * 15.87.
        */
       public void subtractSlopeToMemory() {
    	   
    	   float totalFloorSquaresToSubtracted = 0;
		   float totalRoofSquaresToSubtracted = 0; 
		   
		   float totalFloorSquaresSaved = 0;
    	   float totalRoofSquaresSaved = 0; 
    	   
    	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	   
    	   totalFloorSquaresSaved = prefs.getFloat("MemoryFloorSquares", 0);
    	   totalRoofSquaresSaved = prefs.getFloat("MemoryRoofLabel", 0);
    	   
    	   //Make sure the number is not negative!!!
    	   
    	   if ((totalFloorSquaresSaved >= Float.valueOf(preFinalRoofLabel.getText().toString().replace(",", "."))) && (totalRoofSquaresSaved >= Float.valueOf(finalRoofLabel.getText().toString().replace(",", ".")))  ) {
    		    totalFloorSquaresToSubtracted = totalFloorSquaresSaved - Float.valueOf(preFinalRoofLabel.getText().toString().replace(",", "."));
          		totalRoofSquaresToSubtracted = totalRoofSquaresSaved - Float.valueOf(finalRoofLabel.getText().toString().replace(",", "."));
    	   }
    	   else {
    		   Toast.makeText(this, "If you subtract " + String.valueOf(totalRoofSquaresSaved) + " squares which is saved in memory, from " + finalRoofLabel.getText() + "you get a negative square value of " + String.format("%.2f", Float.valueOf(Float.valueOf(preFinalRoofLabel.getText().toString().replace(",", ".")) + totalRoofSquaresSaved)) + " squares.", Toast.LENGTH_LONG).show();
    		   Toast.makeText(this, "Memory Cleared.", Toast.LENGTH_LONG).show();
    	   
    	   }

    	   		  	
      		  	//Saving
      		 SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);
      		  	
    	     SharedPreferences.Editor editor = app_preferences.edit();
    		   
    		   editor.putFloat("MemoryFloorSquares", totalFloorSquaresToSubtracted);
    		   editor.putFloat("MemoryRoofLabel", totalRoofSquaresToSubtracted);
    		   
    		   editor.commit();
    		   
    		   wobbleThisView(preFinalRoofLabel);
    		   wobbleThisView(finalRoofLabel);
    		   
    	    // A zero in either total counts as empty memory, so both buttons are hidden and
    	    // isMemoryClear is set, as memoryClear does.
    	    if (totalFloorSquaresToSubtracted == 0 || totalRoofSquaresToSubtracted == 0 ) {
    	    	memory_recall_button.setVisibility(View.GONE);
        	    memory_clear_button.setVisibility(View.GONE);
        	    
        	    isMemoryClear = true;
    	    }

    		   
          return;
       }
       
       //** Recall **//
       
       public void memoryRecall() {
    	   // Shows the stored totals in the labels with two decimals and replaces the recall
    	   // button with the clear button. The stored totals themselves do not change.
    	   memory_recall_button.setVisibility(View.GONE);
    	   memory_clear_button.setVisibility(View.VISIBLE);
    	   
    	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	   float totalFloorSquaresSaved  = prefs.getFloat("MemoryFloorSquares", 0);
    	   float totalRoofSquaresSaved = prefs.getFloat("MemoryRoofLabel", 0);
    	   
    	   preFinalRoofLabel.setText(String.format("%.2f",totalFloorSquaresSaved));
			finalRoofLabel.setText(String.format("%.2f",totalRoofSquaresSaved));
			
			wobbleThisView(preFinalRoofLabel);
			wobbleThisView(finalRoofLabel);
       }
       
       
       
       /**
        * Loads the wobble animation from resources on each call and starts it on the given label.
        */
       public void wobbleThisView(TextView view) {
    	   AnimationUtils controller = new AnimationUtils();
    	   Animation animationWobble;
		   Context context = getApplicationContext();
		   
		   animationWobble = AnimationUtils.loadAnimation(context, R.anim.wobble_animation);
		   view.startAnimation(animationWobble);
       }
          
   
       /**
        * Saves the three inputs, the cut-level button text and both result labels as strings.
        * recoverTextEditState reads the same six keys back.
        */
       public void saveTextEditField() {
    	   
    	   Log.i(TAG, "Save TextEdit State");
    		 
    	     SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);  //Archives the textEdits states because SharePrefences will load them back for you
    		 
    	     SharedPreferences.Editor editor = app_preferences.edit();
    		 
    	     editor.putString("lengthText",lengthText.getText().toString());
    	     editor.putString("widthText",widthText.getText().toString());
    	     editor.putString("pitchText",pitchText.getText().toString());
    	       
    	     editor.putString("cutLevelSelector",cutLevelSelector.getText().toString());
    	     
    	     editor.putString("preFinalRoofLabel", preFinalRoofLabel.getText().toString());
    	     editor.putString("finalRoofLabel",finalRoofLabel.getText().toString());
    		 
    	       
    	     editor.commit(); //Must Call commit every time!!
    	}


    	/**
    	 * On first run the defaults apply: empty inputs, Select for the cut level and 0.00 for
    	 * both labels.
    	 */
    	public void recoverTextEditState() {
    	    
    	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	  
    	  lengthText.setText(prefs.getString("lengthText", ""));
    	  widthText.setText(prefs.getString("widthText", ""));
    	  pitchText.setText(prefs.getString("pitchText", ""));
    	  
    	  
  
  		  cutLevelSelector.setText(prefs.getString("cutLevelSelector", "Select"));
  		 
  		  // The saved label is "Select" until a cut level has been chosen
  		  try {
  		  // On a parse failure selectedCutLevel keeps its current value, which is 0 on a new
  		  // instance.
  		  selectedCutLevel = Integer.parseInt(prefs.getString("cutLevelSelector", "Select"));
  		  }
  		  catch (NumberFormatException e) {
  			  
  		  }
  		  preFinalRoofLabel.setText(prefs.getString("preFinalRoofLabel","0.00"));
  		  finalRoofLabel.setText(prefs.getString("finalRoofLabel","0.00"));
    	       
    	}
    	
    	boolean speechMode;
    	
		/**
		 * Empty interface callbacks. The buttons and dialogs in this class use their own anonymous
		 * listeners.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
    	
		@Override
		public void onClick(View v) {
		}

		/**
		 * Apart from failure and receipt, the banner callbacks do nothing.
		 */
		@Override
		public void onDismissScreen(Ad arg0) {
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
			// The first failure builds and adds another banner through startAdmob. That banner
			// also uses this activity as its listener, so its own failure reports here and ends
			// the retries.
			Log.d("AdListener","onFailedToReceiveAd");
			if (!hasStartedAdmob) {
				hasStartedAdmob = true;
				startAdmob();
			}
		}

		@Override
		public void onLeaveApplication(Ad arg0) {
		}

		@Override
		public void onPresentScreen(Ad arg0) {
		}

		/**
		 * Every received banner makes the remove-ads button visible. On screens shorter than 500
		 * pixels the small button pair replaces the normal one.
		 */
		@Override
		public void onReceiveAd(Ad arg0) {
			
			     removeAds.setVisibility(View.VISIBLE);
			
		        DisplayMetrics displaymetrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		        int height = displaymetrics.heightPixels;
		        int width = displaymetrics.widthPixels;
		        
		        if (height < 500) {
		        	showTheAdsButton(true);
		        }
			
		}
		
		
		
		 /**
		  * Counts calls in preferences and returns true while the stored count is 2 or less,
		  * raising it each time. Example: counts 0, 1 and 2 return true and save 1, 2 and 3. From
		  * count 3 on it returns false and saves nothing.
		  */
		 public boolean isThisTheOneOfThreeTimesDialogShown() {
			 int manyTimesRanTheApp = 0;
			 boolean removeAdsRestore = false;
			 
	    	 SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);
	    	 manyTimesRanTheApp = app_preferences.getInt("manyTimesRanTheRemoveAdsRestore", 0);
	    	
	    	 Log.d(TAG,"Many time Ran The App:" + String.valueOf(manyTimesRanTheApp));
	    	 
	    	 if ( manyTimesRanTheApp <= 2 ) { //ONE LESS DUE TO PRECREMENT
	    		 removeAdsRestore = true;
	    		 manyTimesRanTheApp = manyTimesRanTheApp + 1;
	    		 saveNumberOfTimesRanTheApp(manyTimesRanTheApp);
	    	 }
	    	 
	    	 return removeAdsRestore; //THEN WHEN WE GET OUT OF THIS FUNCTION WE RUN THE DIALOG
	     }
		 
		 /**
		  * Writes the count that isThisTheOneOfThreeTimesDialogShown reads. commit writes
		  * synchronously, so the next click sees the new value.
		  */
		 public void saveNumberOfTimesRanTheApp(int manyTimesRanTheApp) {
			
			  SharedPreferences app_preferences =   PreferenceManager.getDefaultSharedPreferences(this);
	    	  SharedPreferences.Editor editor = app_preferences.edit();
	    	  editor.putInt("manyTimesRanTheRemoveAdsRestore",manyTimesRanTheApp );
	          editor.commit(); //Must Call commit every time!!
		 }

		
		ImageButton startVoice;
		
		/**
		 * Hides the soft keyboard using the length field's window token, which is the window
		 * shared by all the fields. Returning false lets the touch go on to the view's own
		 * handling.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
  		  
			  Log.d("SquaresView", "TOUCHED");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(lengthText.getWindowToken(), 0);
		
			return false;
		}
}
