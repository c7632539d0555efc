/*
 * Runs six on-screen dice. Each die has an image view, a "selected" overlay, a highlight overlay,
 * a face value and a held flag, all kept in parallel numbered fields. initViews binds the views
 * and loads the animations. rerollUnheldDice draws new values, and animateUnheldDice then reveals
 * the unheld dice one after another through handler posts; each reveal loads the face image,
 * starts the roll animation and may append the value to speechBuilder. The select and deselect
 * methods flip held flags and highlights. saveRollState writes values and flags to JSON in
 * game.localRollState, and restoreRollState rebuilds the dice from rollState. handler, store, app,
 * game, context, speechBuilder and speechText are inherited fields.
 */
package com.zalvito.fenrevo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.dice.FarkleRollStateDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import images.ResourceImageSize;
import app.dice.helpers.DiceUtils;

/**
 * Subclasses must use a layout with the ids dice_1..dice_6, dice_selected_1..6 and
 * dice_highlight_1..6, because initViews calls methods on every view it looks up. Passing this to
 * setOnClickListener means the class hierarchy acts as the click listener for all six dice.
 */
public abstract class BaseSixDiceGameActivity extends BaseGameActivity
{
	/**
	 * Per die: the ImageView shows the face and takes clicks, the selected view is an overlay
	 * shown for held dice, and the highlight view is the marker toggled by the select and deselect
	 * methods.
	 */
	ImageView diceView1;
	View diceSelectedView1;
	View diceHighlightView1;
	
	ImageView diceView2;
	View diceSelectedView2;
	View diceHighlightView2;
	
	ImageView diceView3;
	View diceSelectedView3;
	View diceHighlightView3;
	
	ImageView diceView4;
	View diceSelectedView4;
	View diceHighlightView4;
	
	ImageView diceView5;
	View diceSelectedView5;
	View diceHighlightView5;
	
	ImageView diceView6;
	View diceSelectedView6;
	View diceHighlightView6;
	
    /**
     * Face values start at 0 until rerollUnheldDice or restoreRollState sets them. Each value is
     * appended to app.diceName to build a drawable name, so a die shown while still 0 looks up a
     * name ending in "0".
     */
    int diceValue1 = 0;
    int diceValue2 = 0;
    int diceValue3 = 0;
	int diceValue4 = 0;
	int diceValue5 = 0;
	int diceValue6 = 0;
	
	/**
	 * True means the die is held: it is skipped by rerollUnheldDice and animateUnheldDice, its
	 * view is disabled, and the flag is saved into the roll state.
	 */
	boolean diceHeld1 = false;
	boolean diceHeld2 = false;
	boolean diceHeld3 = false;
	boolean diceHeld4 = false;
	boolean diceHeld5 = false;
	boolean diceHeld6 = false;
	
    /**
     * Each die gets its own Animation object even though all six come from one resource. An
     * Animation keeps its own timing, and the dice start at different moments.
     */
    Animation rollAnimation1;
    Animation rollAnimation2;
    Animation rollAnimation3;
    Animation rollAnimation4;
    Animation rollAnimation5;
    Animation rollAnimation6;
    
    /**
     * delayIndex counts the unheld dice already scheduled during the current animateUnheldDice
     * pass. heldCount is only ever incremented, in restoreRollState.
     */
    int delayIndex = 0;
    int spareCount = 0;
    int heldCount = 0;
    
    /**
     * Holds the last saved or loaded roll. restoreRollState reads from it, and saveRollState
     * creates it on first use and then overwrites its fields.
     */
    FarkleRollStateDTO rollState;
	
	// Never posted: the first unheld die is shown directly
	final Runnable showDice1Task = new Runnable()
	{
         public void run() 
         {
        	 showDice1();
         }
    };
    
    /**
     * Posted by animateUnheldDice with a delay that depends on how many unheld dice come before
     * die 2; the same holds for the tasks below.
     */
    final Runnable showDice2Task = new Runnable()
	{
         public void run() 
         {
        	 showDice2();
         }
    };
	
    final Runnable showDice3Task = new Runnable()
	{
         public void run() 
         {
        	 showDice3();
         }
    };
	
    final Runnable showDice4Task = new Runnable()
	{
         public void run() 
         {
        	 showDice4();
         }
    };
	
    final Runnable showDice5Task = new Runnable()
	{
         public void run() 
         {
        	 showDice5();
         }
    };
    
    final Runnable showDice6Task = new Runnable()
	{
         public void run() 
         {
        	 showDice6();
         }
    };
    
    /**
     * Only delegates; the dice views are bound later in initViews.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }
    
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
    	// Super runs first so that anything the base class prepares for the screen is in place
    	// before the lookups below.
    	super.initViews(savedInstanceState);
    	// All six dice play the same roll animation resource, loaded into separate objects.
    	rollAnimation1 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	rollAnimation2 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	rollAnimation3 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	rollAnimation4 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	rollAnimation5 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	rollAnimation6 = AnimationUtils.loadAnimation(this, R.anim.farkle_dice_roll_animation1);
    	
        // Every die starts disabled, so it cannot be tapped until enableDice or updateDiceView
        // turns it on after a roll.
        diceView1 = (ImageView)findViewById(R.id.dice_1);
        diceView1.setOnClickListener(this);
        diceView1.setEnabled(false);
        diceView2 = (ImageView)findViewById(R.id.dice_2);
        diceView2.setOnClickListener(this);
        diceView2.setEnabled(false);
        diceView3 = (ImageView)findViewById(R.id.dice_3);
        diceView3.setOnClickListener(this);
        diceView3.setEnabled(false);
        diceView4 = (ImageView)findViewById(R.id.dice_4);
        diceView4.setOnClickListener(this);
        diceView4.setEnabled(false);
        diceView5 = (ImageView)findViewById(R.id.dice_5);
        diceView5.setOnClickListener(this);
        diceView5.setEnabled(false);
        diceView6 = (ImageView)findViewById(R.id.dice_6);
        diceView6.setOnClickListener(this);
        diceView6.setEnabled(false);
        diceSelectedView1 = findViewById(R.id.dice_selected_1);
        diceSelectedView2 = findViewById(R.id.dice_selected_2);
        diceSelectedView3 = findViewById(R.id.dice_selected_3);
        diceSelectedView4 = findViewById(R.id.dice_selected_4);
        diceSelectedView5 = findViewById(R.id.dice_selected_5);
        diceSelectedView6 = findViewById(R.id.dice_selected_6);
        diceHighlightView1 = findViewById(R.id.dice_highlight_1);
        diceHighlightView2 = findViewById(R.id.dice_highlight_2);
        diceHighlightView3 = findViewById(R.id.dice_highlight_3);
        diceHighlightView4 = findViewById(R.id.dice_highlight_4);
        diceHighlightView5 = findViewById(R.id.dice_highlight_5);
        diceHighlightView6 = findViewById(R.id.dice_highlight_6);
    }
    
	/**
	 * Hides each face and its selected overlay, and clears every held flag. A highlight is hidden
	 * only when that die was held, so a highlight left visible on an unheld die stays on screen.
	 */
	protected void hideAllDice()
	{
		diceView1.setVisibility(View.INVISIBLE);
		diceSelectedView1.setVisibility(View.INVISIBLE);
		if (diceHeld1) diceHighlightView1.setVisibility(View.INVISIBLE);
		diceHeld1 = false;
		
		diceView2.setVisibility(View.INVISIBLE);
		diceSelectedView2.setVisibility(View.INVISIBLE);
		if (diceHeld2) diceHighlightView2.setVisibility(View.INVISIBLE);
		diceHeld2 = false;
		
		diceView3.setVisibility(View.INVISIBLE);
		diceSelectedView3.setVisibility(View.INVISIBLE);
		if (diceHeld3) diceHighlightView3.setVisibility(View.INVISIBLE);
		diceHeld3 = false;
		
		diceView4.setVisibility(View.INVISIBLE);
		diceSelectedView4.setVisibility(View.INVISIBLE);
		if (diceHeld4) diceHighlightView4.setVisibility(View.INVISIBLE);
		diceHeld4 = false;
		
		diceView5.setVisibility(View.INVISIBLE);
		diceSelectedView5.setVisibility(View.INVISIBLE);
		if (diceHeld5) diceHighlightView5.setVisibility(View.INVISIBLE);
		diceHeld5 = false;
		
		diceView6.setVisibility(View.INVISIBLE);
		diceSelectedView6.setVisibility(View.INVISIBLE);
		if (diceHeld6) diceHighlightView6.setVisibility(View.INVISIBLE);
		diceHeld6 = false;
	}
	
	/**
	 * Unlike hideAllDice, this shows the selected overlay on all six dice while hiding their
	 * highlights and disabling them. The face images keep their current visibility.
	 */
	protected void resetDice()
	{
        diceHeld1 = false;
        diceHeld2 = false;
        diceHeld3 = false;
        diceHeld4 = false;
        diceHeld5 = false;
        diceHeld6 = false;
        
        diceView1.setEnabled(false);
        diceSelectedView1.setVisibility(View.VISIBLE);
        diceHighlightView1.setVisibility(View.INVISIBLE);
        
        diceView2.setEnabled(false);
        diceSelectedView2.setVisibility(View.VISIBLE);
        diceHighlightView2.setVisibility(View.INVISIBLE);
        
        diceView3.setEnabled(false);
        diceSelectedView3.setVisibility(View.VISIBLE);
        diceHighlightView3.setVisibility(View.INVISIBLE);
        
        diceView4.setEnabled(false);
        diceSelectedView4.setVisibility(View.VISIBLE);
        diceHighlightView4.setVisibility(View.INVISIBLE);
        
        diceView5.setEnabled(false);
        diceSelectedView5.setVisibility(View.VISIBLE);
        diceHighlightView5.setVisibility(View.INVISIBLE);
        
        diceView6.setEnabled(false);
        diceSelectedView6.setVisibility(View.VISIBLE);
        diceHighlightView6.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A held die is disabled and gets both overlays shown. An unheld die is only re-enabled; its
	 * overlays keep whatever visibility they had before.
	 */
	private void updateDiceView(ImageView diceView, View diceSelectedView, View diceHighlightView, boolean held)
	{
		diceView.setVisibility(View.VISIBLE);
		if (held)
		{
		    diceView.setEnabled(false);
		    diceSelectedView.setVisibility(View.VISIBLE);
		    diceHighlightView.setVisibility(View.VISIBLE);
		}
		else
		{
			diceView.setEnabled(true);
		}
	}
	
	/**
	 * Dice are staggered by 75 ms per unheld die already scheduled. Die 1, if unheld, is shown at
	 * once, which is why its task is never posted. Example: with dice 1 and 3 held, die 2 is
	 * posted at 0 ms, die 4 at 75 ms, die 5 at 150 ms and die 6 at 225 ms. With no dice held, dice
	 * 2 to 6 run at 75 to 375 ms.
	 */
	protected void animateUnheldDice()
	{
	    delayIndex = 0;
	    if (!diceHeld1)
	    {
	    	showDice1();
	    	delayIndex++;
	    }
	    if (!diceHeld2)
	    {
	        handler.postDelayed(showDice2Task, (delayIndex * 75));
	    	delayIndex++;
	    }
	    if (!diceHeld3)
	    {
	        handler.postDelayed(showDice3Task, (delayIndex * 75));
	    	delayIndex++;
	    }
	    if (!diceHeld4)
	    {
	        handler.postDelayed(showDice4Task, (delayIndex * 75));
	    	delayIndex++;
	    }
	    if (!diceHeld5)
	    {
	        handler.postDelayed(showDice5Task, (delayIndex * 75));
	    	delayIndex++;
	    }
	    if (!diceHeld6)
	    {
	        handler.postDelayed(showDice6Task, (delayIndex * 75));
	    	delayIndex++;
	    }
	}
	
    /**
     * The drawable is found by name: with diceValue1 = 4 the name is app.diceName followed by "4".
     * getIdentifier returns 0 when no drawable has that name. The image is requested at 200×200,
     * and the view is made visible before the animation starts so the roll can be seen. When
     * app.voDiceOn is set, the value and a newline are appended to speechBuilder; the content
     * description always gets the plain value.
     */
    private void showDice1()
    {
        String resourceName = app.diceName + diceValue1;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView1);
        diceView1.setVisibility(View.VISIBLE);
        diceView1.startAnimation(rollAnimation1);
        if (app.voDiceOn)
        {
            speechBuilder.append(String.valueOf(diceValue1) + "\n");
        }
        diceView1.setContentDescription(String.valueOf(diceValue1));
    }
 
    /**
     * Same steps as showDice1, applied to die 2; showDice3 to showDice6 below follow the same
     * pattern.
     */
    private void showDice2()
    {
        String resourceName = app.diceName + diceValue2;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView2);
        diceView2.setVisibility(View.VISIBLE);
        diceView2.startAnimation(rollAnimation2);
        if (app.voDiceOn)
        {
            speechBuilder.append(String.valueOf(diceValue2) + "\n");
        }
        diceView2.setContentDescription(String.valueOf(diceValue2));
    }

    private void showDice3()
    {
        String resourceName = app.diceName + diceValue3;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView3);
        diceView3.setVisibility(View.VISIBLE);
        diceView3.startAnimation(rollAnimation3);
        if (app.voDiceOn)
        {
            speechBuilder.append(String.valueOf(diceValue3) + "\n");
        }
        diceView3.setContentDescription(String.valueOf(diceValue3));
    }
    
    private void showDice4()
    {
        String resourceName = app.diceName + diceValue4;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView4);
        diceView4.setVisibility(View.VISIBLE);
        diceView4.startAnimation(rollAnimation4);
        if (app.voDiceOn)
        {
            speechBuilder.append(String.valueOf(diceValue4) + "\n");
        }
        diceView4.setContentDescription(String.valueOf(diceValue4));
    }
    
    private void showDice5()
    {
        String resourceName = app.diceName + diceValue5;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView5);
        diceView5.setVisibility(View.VISIBLE);
        diceView5.startAnimation(rollAnimation5);
        if (app.voDiceOn)
        {
            speechBuilder.append(String.valueOf(diceValue5) + "\n");
        }
        diceView5.setContentDescription(String.valueOf(diceValue5));
    }

    private void showDice6()
    {
        String resourceName = app.diceName + diceValue6;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView6);
        diceView6.setVisibility(View.VISIBLE);
        diceView6.startAnimation(rollAnimation6);
        if (app.voDiceOn)
        {
            speechBuilder.append(String.valueOf(diceValue6) + "\n");
        }
        diceView6.setContentDescription(String.valueOf(diceValue6));
    }

	/**
	 * Loads the current face image without animating, then applies the held state through
	 * updateDiceView. diceValue1 must already be set, because both the image name and the
	 * description come from it. The int and the vo_selected string are joined by string
	 * concatenation before valueOf, so the description is the value followed by that text.
	 */
	protected void setDice1Held(boolean held)
	{
        diceHeld1 = held;
        String resourceName = app.diceName + diceValue1;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView1);
        updateDiceView(diceView1, diceSelectedView1, diceHighlightView1, held);
        if (held)
        {
        	diceView1.setContentDescription(String.valueOf(diceValue1 + context.getString(R.string.vo_selected)));
        }
        else
        {
        	diceView1.setContentDescription(String.valueOf(diceValue1));
        }
	}
	
	/**
	 * Same as setDice1Held for die 2; the following held setters differ only in the die they
	 * touch.
	 */
	protected void setDice2Held(boolean held)
	{
		diceHeld2 = held;
        String resourceName = app.diceName + diceValue2;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView2);
		updateDiceView(diceView2, diceSelectedView2, diceHighlightView2, held);
        if (held)
        {
        	diceView2.setContentDescription(String.valueOf(diceValue2 + context.getString(R.string.vo_selected)));
        }
        else
        {
        	diceView2.setContentDescription(String.valueOf(diceValue2));
        }
	}
	
	protected void setDice3Held(boolean held)
	{
		diceHeld3 = held;
        String resourceName = app.diceName + diceValue3;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView3);
		updateDiceView(diceView3, diceSelectedView3, diceHighlightView3, held);
        if (held)
        {
        	diceView3.setContentDescription(String.valueOf(diceValue3 + context.getString(R.string.vo_selected)));
        }
        else
        {
        	diceView3.setContentDescription(String.valueOf(diceValue3));
        }
	}
	
	protected void setDice4Held(boolean held)
	{
		diceHeld4 = held;
        String resourceName = app.diceName + diceValue4;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView4);
		updateDiceView(diceView4, diceSelectedView4, diceHighlightView4, held);
        if (held)
        {
        	diceView4.setContentDescription(String.valueOf(diceValue4 + context.getString(R.string.vo_selected)));
        }
        else
        {
        	diceView4.setContentDescription(String.valueOf(diceValue4));
        }
	}
	
	protected void setDice5Held(boolean held)
	{
		diceHeld5 = held;
        String resourceName = app.diceName + diceValue5;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView5);
		updateDiceView(diceView5, diceSelectedView5, diceHighlightView5, held);
        if (held)
        {
        	diceView5.setContentDescription(String.valueOf(diceValue5 + context.getString(R.string.vo_selected)));
        }
        else
        {
        	diceView5.setContentDescription(String.valueOf(diceValue5));
        }
	}
	
	protected void setDice6Held(boolean held)
	{
		diceHeld6 = held;
        String resourceName = app.diceName + diceValue6;
        ResourceImageSize targetSize = new ResourceImageSize(getResources().getIdentifier(resourceName, "drawable", getPackageName()), 200, 200);
        store.loadImage(targetSize, diceView6);
		updateDiceView(diceView6, diceSelectedView6, diceHighlightView6, held);
        if (held)
        {
        	diceView6.setContentDescription(String.valueOf(diceValue6 + context.getString(R.string.vo_selected)));
        }
        else
        {
        	diceView6.setContentDescription(String.valueOf(diceValue6));
        }
	}
	
	/**
	 * Does nothing when rollState is null. For each die the value is assigned before its
	 * setDiceNHeld call, since that call builds the image and description from the value.
	 * heldCount is added to, not reset, so every call adds the number of held dice again: two
	 * calls with three held dice raise it by six.
	 */
	protected void restoreRollState()
	{
		if (rollState != null)
		{
	        diceValue1 = rollState.getDice1();
			setDice1Held(rollState.isHoldDice1());
	        if (rollState.isHoldDice1())
	        {
	        	this.heldCount++;
	        }
	        diceValue2 = rollState.getDice2();
			setDice2Held(rollState.isHoldDice2());
	        if (rollState.isHoldDice2())
	        {
	        	this.heldCount++;
	        }
	        diceValue3 = rollState.getDice3();
			setDice3Held(rollState.isHoldDice3());
	        if (rollState.isHoldDice3())
	        {
	        	this.heldCount++;
	        }
	        diceValue4 = rollState.getDice4();
			setDice4Held(rollState.isHoldDice4());
	        if (rollState.isHoldDice4())
	        {
	        	this.heldCount++;
	        }
	        diceValue5 = rollState.getDice5();
			setDice5Held(rollState.isHoldDice5());
	        if (rollState.isHoldDice5())
	        {
	        	this.heldCount++;
	        }
	        diceValue6 = rollState.getDice6();
			setDice6Held(rollState.isHoldDice6());
	        if (rollState.isHoldDice6())
	        {
	        	this.heldCount++;
	        }
		}
	}
	
	/**
	 * Unheld dice become tappable. Held dice stay disabled and have their selected overlay shown
	 * again; highlights are left unchanged.
	 */
	protected void enableDice()
	{
        if (!diceHeld1)
        {
            diceView1.setEnabled(true);
        }
        else
        {
            diceView1.setEnabled(false);
            diceSelectedView1.setVisibility(View.VISIBLE);
        }
        if (!diceHeld2)
        {
            diceView2.setEnabled(true);
        }
        else
        {
            diceView2.setEnabled(false);
            diceSelectedView2.setVisibility(View.VISIBLE);
        }        
        if (!diceHeld3)
        {
            diceView3.setEnabled(true);
        }
        else
        {
            diceView3.setEnabled(false);
            diceSelectedView3.setVisibility(View.VISIBLE);
        }
        if (!diceHeld4)
        {
            diceView4.setEnabled(true);
        }
        else
        {
            diceView4.setEnabled(false);
            diceSelectedView4.setVisibility(View.VISIBLE);
        }
        if (!diceHeld5)
        {
            diceView5.setEnabled(true);
        }
        else
        {
            diceView5.setEnabled(false);
            diceSelectedView5.setVisibility(View.VISIBLE);
        }
        if (!diceHeld6)
        {
            diceView6.setEnabled(true);
        }
        else
        {
            diceView6.setEnabled(false);
            diceSelectedView6.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Only unheld dice are touched; held dice are already disabled by updateDiceView or
	 * enableDice.
	 */
	protected void disableUnheldDice()
	{
        if (!diceHeld1)
        {
            diceView1.setEnabled(false);
        }
        if (!diceHeld2)
        {
            diceView2.setEnabled(false);
        }  
        if (!diceHeld3)
        {
            diceView3.setEnabled(false);
        }
        if (!diceHeld4)
        {
            diceView4.setEnabled(false);
        }
        if (!diceHeld5)
        {
            diceView5.setEnabled(false);
        }
        if (!diceHeld6)
        {
            diceView6.setEnabled(false);
        }
	}
	
	/**
	 * Joins the six values in order with no separator, e.g. values 3,1,6,6,2,5 give "316625";
	 * before any roll this is "000000".
	 */
	protected String getDiceValuesString()
	{
		return String.valueOf(diceValue1) + String.valueOf(diceValue2) + String.valueOf(diceValue3) + String.valueOf(diceValue4) + String.valueOf(diceValue5) + String.valueOf(diceValue6);
	}
	
	/**
	 * Clears all held flags and hides both overlays on every die. It does not change which views
	 * are enabled or any face image.
	 */
	protected void clearHighlights()
	{
		diceHeld1 = false;
        diceHeld2 = false;
        diceHeld3 = false;
        diceHeld4 = false;
        diceHeld5 = false;
        diceHeld6 = false;
        
        diceSelectedView1.setVisibility(View.INVISIBLE);
        diceSelectedView2.setVisibility(View.INVISIBLE);
        diceSelectedView3.setVisibility(View.INVISIBLE);
        diceSelectedView4.setVisibility(View.INVISIBLE);
        diceSelectedView5.setVisibility(View.INVISIBLE);
        diceSelectedView6.setVisibility(View.INVISIBLE);
        
        diceHighlightView1.setVisibility(View.INVISIBLE);
        diceHighlightView2.setVisibility(View.INVISIBLE);
        diceHighlightView3.setVisibility(View.INVISIBLE);
        diceHighlightView4.setVisibility(View.INVISIBLE);
        diceHighlightView5.setVisibility(View.INVISIBLE);
        diceHighlightView6.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * When all six dice are held, the flags are cleared first so that all six get rerolled. Only
	 * the values change here; nothing is redrawn until the show methods or animateUnheldDice run.
	 */
	protected void rerollUnheldDice()
	{
        if (diceHeld1 && diceHeld2 && diceHeld3 && diceHeld4 && diceHeld5 && diceHeld6) this.clearHighlights();
        
        if (!diceHeld1) this.diceValue1 = DiceUtils.randomInt(1, 6);
        if (!diceHeld2) this.diceValue2 = DiceUtils.randomInt(1, 6);
        if (!diceHeld3) this.diceValue3 = DiceUtils.randomInt(1, 6);
        if (!diceHeld4) this.diceValue4 = DiceUtils.randomInt(1, 6);
        if (!diceHeld5) this.diceValue5 = DiceUtils.randomInt(1, 6);
        if (!diceHeld6) this.diceValue6 = DiceUtils.randomInt(1, 6);
	}
	
	/**
	 * Clears only the highlight and the held flag; the selected overlay keeps its visibility.
	 * speechText is set to the "not selected" string and the description drops back to the bare
	 * value.
	 */
	protected void deselectDice1()
	{
		diceHighlightView1.setVisibility(View.INVISIBLE);
		diceHeld1 = false;
        speechText = context.getString(R.string.vo_not_selected);
    	diceView1.setContentDescription(String.valueOf(diceValue1));
 	}
        
	/**
	 * Shows the highlight and marks die 1 held. The description becomes the value followed by the
	 * vo_selected text, matching what setDice1Held writes for a held die.
	 */
	protected void selectDice1()
	{
    	diceHighlightView1.setVisibility(View.VISIBLE);
		diceHeld1 = true;
        speechText = context.getString(R.string.vo_selected);
        diceView1.setContentDescription(String.valueOf(diceValue1 + context.getString(R.string.vo_selected)));
	}
	
	/**
	 * Same as deselectDice1 for die 2; the later select and deselect pairs follow the same pattern
	 * for their own die.
	 */
	protected void deselectDice2()
	{
        diceHighlightView2.setVisibility(View.INVISIBLE);
        diceHeld2 = false;
        speechText = context.getString(R.string.vo_not_selected);
	    diceView2.setContentDescription(String.valueOf(diceValue2));
	}
    
	protected void selectDice2()
	{
        diceHighlightView2.setVisibility(View.VISIBLE);
		diceHeld2 = true;
        speechText = context.getString(R.string.vo_selected);
	    diceView2.setContentDescription(String.valueOf(diceValue2 + context.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice3()
	{
        diceHighlightView3.setVisibility(View.INVISIBLE);
        diceHeld3 = false;
        speechText = context.getString(R.string.vo_not_selected);
	    diceView3.setContentDescription(String.valueOf(diceValue3));
	}
    
	protected void selectDice3()
	{
        diceHighlightView3.setVisibility(View.VISIBLE);
		diceHeld3 = true;
        speechText = context.getString(R.string.vo_selected);
	    diceView3.setContentDescription(String.valueOf(diceValue3 + context.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice4()
	{
        diceHighlightView4.setVisibility(View.INVISIBLE);
        diceHeld4 = false;
        speechText = context.getString(R.string.vo_not_selected);
	    diceView4.setContentDescription(String.valueOf(diceValue4));
	}
    
	protected void selectDice4()
	{
        diceHighlightView4.setVisibility(View.VISIBLE);
		diceHeld4 = true;
        speechText = context.getString(R.string.vo_selected);
	    diceView4.setContentDescription(String.valueOf(diceValue4 + context.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice5()
	{
        diceHighlightView5.setVisibility(View.INVISIBLE);
        diceHeld5 = false;
        speechText = context.getString(R.string.vo_not_selected);
	    diceView5.setContentDescription(String.valueOf(diceValue5));
	}
    
	protected void selectDice5()
	{
        diceHighlightView5.setVisibility(View.VISIBLE);
		diceHeld5 = true;
        speechText = context.getString(R.string.vo_selected);
	    diceView5.setContentDescription(String.valueOf(diceValue5 + context.getString(R.string.vo_selected)));
	}
	
	protected void deselectDice6()
	{
        diceHighlightView6.setVisibility(View.INVISIBLE);
        diceHeld6 = false;
        speechText = context.getString(R.string.vo_not_selected);
	    diceView6.setContentDescription(String.valueOf(diceValue6));
	}
    
	protected void selectDice6()
	{
        diceHighlightView6.setVisibility(View.VISIBLE);
		diceHeld6 = true;
        speechText = context.getString(R.string.vo_selected);
	    diceView6.setContentDescription(String.valueOf(diceValue6 + context.getString(R.string.vo_selected)));
	}

    /**
     * Copies all six values and held flags into rollState, reusing the existing object when there
     * is one.
     */
    protected void saveRollState()
    {
        if (rollState == null) rollState = new FarkleRollStateDTO();
        rollState.setDice1(diceValue1);
        rollState.setHoldDice1(diceHeld1);
        rollState.setDice2(diceValue2);
        rollState.setHoldDice2(diceHeld2);
        rollState.setDice3(diceValue3);
        rollState.setHoldDice3(diceHeld3);
        rollState.setDice4(diceValue4);
        rollState.setHoldDice4(diceHeld4);
        rollState.setDice5(diceValue5);
        rollState.setHoldDice5(diceHeld5);
        rollState.setDice6(diceValue6);
        rollState.setHoldDice6(diceHeld6);

        // On a serialization failure the stack trace is printed and game.localRollState keeps its
        // previous value, while rollState already holds the new values.
        try
        {
            // A fresh mapper is built on each save, and the JSON string replaces whatever
            // game.localRollState held.
            ObjectMapper mapper = new ObjectMapper();
            game.localRollState = mapper.writeValueAsString(rollState);
        }
        catch (JsonGenerationException e)
        {
            e.printStackTrace();
        }
        catch (JsonMappingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
