/*
 * Builds one puzzle tile for the new-puzzle screen. The tile has a translucent black shadow
 * shifted down and right, a button image chosen by free/weekly/paid state, size and locale, a
 * price or count line along the bottom, and a difficulty number. The constructor runs the builder
 * steps in a fixed order, and children draw in the order they are added, so the shadow sits under
 * the image and the texts draw on top. Every size scales from screen width. Touch handling shares
 * static flags in PuzzleStatics with the other tiles and passes the chosen action to
 * NewPuzzleActivity, which App.context() is cast to.
 */
package com.caltavex.android.tectonic.view.newpuzzle;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.PuzzleStatics;
import com.caltavex.android.apps.model.StoreItem;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.activity.NewPuzzleActivity;

public class NewPuzzlePuzzleButton extends RelativeLayout {

    /**
     * Read by NewPuzzleTab to lay tiles out in its grid, so both fields must be set by init before
     * the tab uses them.
     */
    public int buttonWidth;
    public int buttonHeight;
    private int shadowOffset;
    private int headerTextHeight;
    private int screenWidth;

    private final boolean isFree;
    private final int freeRemaining;
    private final boolean smallMode;
    private final StoreItem storeItem;
    private final boolean isWeekly;

    /**
     * The builder calls must keep this order: init sets the sizes the others read, and addView
     * order decides stacking. Each tile reads storeItem in addLevelText, so it needs a non-null
     * item.
     */
    public NewPuzzlePuzzleButton(boolean isFree, int freeRemaining, StoreItem storeItem, boolean smallMode, boolean isWeekly) {
        super(App.context());

        this.isFree = isFree;
        this.freeRemaining = freeRemaining;
        this.smallMode = smallMode;
        this.storeItem = storeItem;
        this.isWeekly = isWeekly;
        init();
        addShadow();
        addButtonImage();
        addValueText();
        addLevelText();
        addTouchListener();
    }
    
    private void init() {
        screenWidth = Helper.getScreenSize().x;
        // With a screen 1080 px wide this gives width 291, height 290 and shadowOffset 9.
        buttonWidth = Math.round(screenWidth * 0.2694f);
        buttonHeight = Math.round(screenWidth * 0.2685f);
        shadowOffset = Math.round(screenWidth * 0.0083f);
        headerTextHeight = Math.round(screenWidth * 0.0629f);
        LayoutParams lp;
        // The outer box is larger than the image by the shadow offset, so the shifted shadow still
        // fits inside this layout.
        lp = new LayoutParams(this.buttonWidth + shadowOffset, this.buttonHeight + shadowOffset);
        this.setLayoutParams(lp);
    }

    private void addShadow() {
        ImageView shadow = new ImageView(App.context());
        LayoutParams lp = new LayoutParams(this.buttonWidth, this.buttonHeight);
        shadow.setLayoutParams(lp);
        shadow.setX(shadowOffset);
        shadow.setY(shadowOffset);
        shadow.setAlpha(0.20f);
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        shadow.setBackgroundColor(Color.BLACK);
        addView(shadow);
    }

    private void addButtonImage() {
        LayoutParams lp = new LayoutParams(this.buttonWidth, this.buttonHeight);
        ImageView button = new ImageView(App.context());
        button.setLayoutParams(lp);
        button.setImageResource(getButtonImageID());
        addView(button);
    }
    
    /**
     * Puts a drawable name together from size, type and language. A small free tile on a German
     * locale resolves to "button_small_free_nl_se_de_dk_it", and a large weekly tile with isFree
     * set on Danish resolves to "button_large_weekly_dk". A language suffix is added only when
     * isFree is true, so a paid tile resolves to "button_large_paid" or "button_small_paid".
     */
    private int getButtonImageID() {
        
        String language = getLanguageString();

        String buttonType;
        // Weekly wins over free: a tile flagged as both takes the weekly branch and the weekly
        // language codes.
        if(isFree && !isWeekly) {
            buttonType = "free_";
        } else if(isWeekly) {
            language = getWeeklyLanguageString();
            buttonType = "weekly_";
        } else {
            buttonType = "paid";
        }
        String imageSize = "large_";
        if(smallMode) {
            imageSize = "small_";
        }

        String imageResource;
        if (isFree) {
            imageResource = "button_" + imageSize + buttonType + language;
        } else {
            imageResource = "button_" + imageSize + buttonType;
        }
        
        return Helper.GetResourceDrawableID(App.context(), imageResource);
    }
    
    /**
     * Maps the locale's language to the weekly asset suffix. Danish "da" becomes "dk", the other
     * seven listed codes stay as they are, and any unlisted language falls back to "en".
     */
    private String getWeeklyLanguageString() {
        String t = Settings.getLocale().getLanguage().toLowerCase();
        switch (t) {
            case "da":
                t = "dk";
                break;
            case "en":
                t = "en";
                break;
            case "de":
                t = "de";
                break;
            case "es":
                t = "es";
                break;
            case "fr":
                t = "fr";
                break;
            case "it":
                t = "it";
                break;
            case "nl":
                t = "nl";
                break;
            case "sv":
                t = "sv";
                break;
            default:
                t = "en";
                break;
        }
        return t;
    }

    /**
     * Free tiles share one asset for Dutch, Swedish, German, Danish and Italian. English, Spanish
     * and French have their own assets, and any other language uses English.
     */
    private String getLanguageString() {
        String t = Settings.getLocale().getLanguage().toLowerCase();
        switch (t) {
            case "en":
                t = "en";
                break;
            case "nl":
            case "sv":
            case "de":
            case "da":
            case "it":
                t = "nl_se_de_dk_it";
                break;
            case "es":
                t = "es";
                break;
            case "fr":
                t = "fr";
                break;
            default:
                t = "en";
                break;
        }
        return t;
    }

    private void addValueText() {
        
        int textWidth;
        String buttonText;
        int textYPosition;
        int fontColor;

        LayoutParams lp;
        int textHeight = Math.round(screenWidth * 0.0574f);
        // The text's bottom edge lines up with the image's bottom edge. At 1080 px, textHeight is
        // 62, so the text starts at y 228 in a 290-high button.
        textYPosition = buttonHeight - textHeight;
        if(isFree && !isWeekly) {
            textWidth = this.buttonWidth;
            fontColor = Color.parseColor("#39930d");
            buttonText = Helper.GetResourceString(App.context(), "remaining");
            // The resource string holds a "{X}" placeholder, which is replaced by the free count
            // passed in.
            buttonText = buttonText.replace("{X}", Integer.toString(this.freeRemaining));
        } else if(isWeekly) {
            // A weekly tile needs a newest weekly puzzle to exist in the user data, because its
            // issue number is read here without a check.
            int weeklyNumber = App.getUserData().getNewestWeeklyPuzzle().getIssueNumber();
            textWidth = this.buttonWidth;
            fontColor = Color.parseColor("#db6600");
            buttonText = Helper.GetResourceString(App.context(), "shared_weeklypuzzle_week") + " " + weeklyNumber;
        } else {
            // The paid text box is narrower (261 px at 1080) and has no X offset, so it sits at
            // the left edge of the tile.
            textWidth = Math.round(screenWidth * 0.2417f);
            fontColor = Color.parseColor("#0170cd");
            buttonText = Helper.GetResourceString(App.context(), "x_credits");
            buttonText = buttonText.replace("{X}", Integer.toString(this.storeItem.getCreditPrice()));
        }
        
        lp = new LayoutParams(textWidth, textHeight);
        
        FontFitTextView buttonValueText = new FontFitTextView(App.context());
        buttonValueText.setLayoutParams(lp);
        buttonValueText.setTypeface(CaltavexResourceManager.getBoldFont());
        buttonValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B4));
        buttonValueText.setTextColor(fontColor); buttonValueText.setGravity(Gravity.CENTER);
        buttonValueText.setY(textYPosition);
        
        buttonValueText.setText(buttonText);
        
        addView(buttonValueText);
    }

    /**
     * Shows the difficulty number that Helper.TypeToDifficulty derives from the item type, in a
     * box as wide as the tile and half its height, coloured to match the value text.
     */
    private void addLevelText() {
        
        LayoutParams lp;
        lp = new LayoutParams(this.buttonWidth, Math.round(this.buttonHeight * 0.5f));
        
        TextView buttonLevelText = new FontFitTextView(App.context());
        buttonLevelText.setLayoutParams(lp);
        buttonLevelText.setTypeface(CaltavexResourceManager.getBoldFont());
        
        if(isFree && !isWeekly) {
            buttonLevelText.setTextColor(Color.parseColor("#39930d"));
        } else if(isWeekly) {
            buttonLevelText.setTextColor(Color.parseColor("#db6600"));
        } else {
            buttonLevelText.setTextColor(Color.parseColor("#0170cd"));
        }

        int textYPosition;
        // On standard tiles the number is centred horizontally near the top (y 77 at 1080). On
        // weekly tiles it uses the smaller B4 size and is moved to x 224, y 33.
        if(!isWeekly) {
            buttonLevelText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            buttonLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B8));
            textYPosition = Math.round(screenWidth * 0.0717f);
            buttonLevelText.setY(textYPosition);
        } else {
            int textXPosition = Math.round(screenWidth * 0.2075f);
            buttonLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B4));
            textYPosition = Math.round(screenWidth * 0.0310f);
            buttonLevelText.setY(textYPosition); buttonLevelText.setX(textXPosition);
        }
        
        buttonLevelText.setText(Integer.toString(Helper.TypeToDifficulty(this.storeItem.getItemTypeId())));
        addView(buttonLevelText);
    }
    
    private void addTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // While a purchase flag is set, every touch is consumed and nothing else happens.
                if(PuzzleStatics.isBuying) {
                    return true;
                }
                
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    
                    if(storeItem != null) {
                        // The press flag is static, so a second tile touched while another is held
                        // down is ignored.
                        if(PuzzleStatics.isBuying || PuzzleStatics.isButtonPressed) {
                            return true;
                        }
                        
                        PuzzleStatics.isButtonPressed = true;
                        dimView();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(storeItem != null) {
                        App.playSound(R.raw.button);
                        // isBuying is set before the activity call, so touches that arrive
                        // meanwhile hit the early return above.
                        PuzzleStatics.isBuying = true;
                        PuzzleStatics.isButtonPressed = false;
                        boolean freePuzzleAvailable = App.getFreeStock().getStockCountForItemType(storeItem.getItemTypeId()) > 0;
                        // There are three routes. A confirmation check runs when the confirm
                        // setting is on, no free stock exists for this type and the tile is not
                        // weekly. A weekly tile opens the weekly puzzle. Otherwise the tile goes
                        // straight to buy-or-open with a short level and language.
                        if (Settings.getConfirmPurchases() && !freePuzzleAvailable && !isWeekly) {
                            ((NewPuzzleActivity)App.context()).BuyStoreItemConfirmCheck(storeItem.getItemTypeId(), storeItem.getDisplayValue(), storeItem.getItemFamily(), storeItem.getCreditPrice());
                        } else if(isWeekly) {
                            ((NewPuzzleActivity)App.context()).openWeeklyPuzzle(storeItem.getItemTypeId());
                        } else {
                            String shortLevel = Integer.toString(Helper.TypeToDifficulty(storeItem.getItemTypeId()));
                            // Keeps the part of the culture code before the first hyphen, so a
                            // code such as "en-US" gives "en".
                            String language = storeItem.getCultureCode().split("-")[0]; 
                            ((NewPuzzleActivity)App.context()).BuyStoreItemOpenPuzzleCheck(storeItem.getItemTypeId(), shortLevel, language);
                        }
                        // After a release the tint stays for 500 ms as visible feedback. A
                        // cancelled touch clears it at once.
                        unDimView(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL && storeItem != null) {
                    // A gesture taken over by a parent ends the press without a purchase.
                    PuzzleStatics.isButtonPressed = false;
                    unDimView(false);
                }
                // Returning true for every event keeps this view receiving the rest of the
                // gesture, including ACTION_UP and ACTION_CANCEL.
                return true;
            }
        });
    }
    
    /**
     * Tints each ImageView child with white at alpha 60 of 255. setColorFilter acts on the image
     * drawable and not on the background, so the colour-only shadow looks unchanged, and the text
     * views are not ImageViews.
     */
    protected void dimView() {
        int i = 0; for(i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if(child instanceof ImageView) {
                ((ImageView)child).setColorFilter(Color.argb(60, 255, 255, 255));
            }
        }
    }

    /**
     * A delayed call goes through this view's post queue, so it runs on the UI thread about 500 ms
     * later.
     */
    protected void unDimView(boolean withAnim) {
        if(!withAnim) { unDim(); return; }
        this.postDelayed(new Runnable() { @Override public void run() { unDim(); } }, 500);
    }
    
    protected void unDim() {
        int i = 0; for(i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if(child instanceof ImageView) {
                ((ImageView)child).setColorFilter(null);
            }
        }
    }
}
