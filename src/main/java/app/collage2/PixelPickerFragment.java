/*
 * Edits the collage background from a menu whose buttons hide the menu group and reveal one
 * sub-panel, and a back press returns to the menu. The picker panel maps touches on a colour strip
 * to columns of a bitmap decoded once, samples row 10 and pushes that colour to CollageActivity.
 * The options panel shows two radio buttons that set the selected flag of the activity's current
 * BlurBackground. Items chosen through onItemSelected replace the background picture. The last
 * sampled colour is kept in pixelColor, which places the marker each time the picker opens.
 */
package app.collage2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.blur.BlurBackground;
import app.collage.CollageActivity;
import base.BaseItemFragment;
import filter.FilterLayer;
import logging.Logger;
import res.DrawableResources;
import res.IdRes;
import app.video.LayoutRes;

public class PixelPickerFragment extends BaseItemFragment {

    /**
     * The four groups are assigned in onCreateView and stay null until then, which is why onResume
     * and onBackPressed check them.
     */
    private Group menuGroup;
    private Group pickerGroup;
    private Group optionsGroup;
    private Group sliderGroup;
    /**
     * Decoded on the first picker open and reused afterwards.
     */
    private Bitmap pixelBitmap;
    /**
     * Last sampled colour, white until a pixel is picked or set from outside.
     */
    private int pixelColor = Color.WHITE;

    public int getPixelColor() {
        return pixelColor;
    }

    /**
     * Only stores the value; the marker moves to it the next time the picker panel is set up.
     */
    public void setPixelColor( int pixelColor ) {
        this.pixelColor = pixelColor;
    }

    private void showPickerPanel( View view, View btn ) {

        menuGroup.setVisibility( View.GONE );
        pickerGroup.setVisibility( View.VISIBLE );

        // Runs on every open, so the touch listener is replaced and a new one-shot layout listener
        // is added each time.
        setupPixelPicker( view );

    }

    private void showOptionsPanel( View view, View btn ) {

        menuGroup.setVisibility( View.GONE );
        optionsGroup.setVisibility( View.VISIBLE );

        setupRadioOptions( view );
    }

    private void showSliderPanel( View view, View btn ) {

        menuGroup.setVisibility( View.GONE );
        sliderGroup.setVisibility( View.VISIBLE );
        this.setupSliderPanel(view);
    }

    private void showListPanel( View view, View btn ) {

        menuGroup.setVisibility( View.GONE );
        // Reveals the same slider group as showSliderPanel, then fills it through setupListPanel.
        sliderGroup.setVisibility( View.VISIBLE );
        this.setupListPanel(view);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState ) {

        View view = inflater.inflate( LayoutRes.fragment_bg,
                container, false );

        menuGroup = view.findViewById( IdRes.group_menu );
        optionsGroup = view.findViewById( IdRes.group_options );
        pickerGroup = view.findViewById( IdRes.group_picker );
        sliderGroup = view.findViewById( IdRes.group_slider );
        // Only the menu is visible at first; onBackPressed treats a hidden menu as a sign that a
        // sub-panel is open.
        optionsGroup.setVisibility( View.GONE );
        pickerGroup.setVisibility( View.GONE );
        sliderGroup.setVisibility( View.GONE );

        TextView optionsBtn = view.findViewById(IdRes.tv_options);
        TextView pickBtn = view.findViewById( IdRes.tv_picker );
        TextView listBtn = view.findViewById(IdRes.tv_list);
        TextView sliderBtn=view.findViewById( IdRes.tv_slider);
        pickBtn.setOnClickListener( v -> showPickerPanel( view, v ) );
        optionsBtn.setOnClickListener( v -> showOptionsPanel( view, v ) );
        // The slider button may be absent from this layout, so it is wired only if found; the
        // other three buttons are expected to exist.
        if(sliderBtn!=null){
            sliderBtn.setOnClickListener( v -> showSliderPanel( view, v ) );
        }

        listBtn.setOnClickListener( v -> showListPanel( view, v ) );

        return view;
    }

    private boolean onPixelTouch(
            ConstraintLayout.LayoutParams params, View vwMarker,
            int imageWidth, View vwColors, MotionEvent ev ) {

        float touchX = ev.getX();
        // Centres the marker on the touch point. This happens even when the touch is outside the
        // strip and no colour is sampled.
        params.leftMargin = (int) touchX - vwMarker.getWidth() / 2;
        vwMarker.setLayoutParams( params );
        // Maps the panel x to a bitmap column, e.g. a 500 px panel over a 1000 px bitmap turns a
        // touch at 250 into column 500.
        int imageX = (int) ((touchX / vwColors.getWidth()) * imageWidth);
        // Column 0 and anything at or beyond the bitmap width are skipped, which also covers
        // touches dragged off either side.
        if( imageX > 0 && imageX < imageWidth ) {
            // sample the pixel at row 10 of the image
            pixelColor = pixelBitmap.getPixel( imageX, 10 );
            if( getActivity() != null ) {
                CollageActivity activity = (CollageActivity) getActivity();
                activity.setBackgroundColor( pixelColor );
            }
        }
        // Consuming the event keeps move events coming, so the colour follows a drag.
        return true;
    }

    private void onPickPhotoClicked( View btn ) {

        if( getActivity() != null ) {
            CollageActivity activity = (CollageActivity) getActivity();
            activity.startPhotoPicker();
        }
    }

    private void applyFalseOption( RadioButton rbFalse, BlurBackground background, View rb ) {
        // Acts only if the button ended up checked; it then writes the same background object back
        // to the activity with its flag cleared.
        if( rbFalse.isChecked() ) {
            background.setSelected( false );
            ((CollageActivity) getActivity()).setBackgroundPicture( background );
        }
    }

    private void applyTrueOption( RadioButton rbTrue, BlurBackground background, View rb ) {
        if( rbTrue.isChecked() ) {
            background.setSelected( true );
            ((CollageActivity) getActivity()).setBackgroundPicture( background );
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPixelPicker( View view ) {
        // Needs an attached activity for its resources.
        if( pixelBitmap == null ) {
            pixelBitmap = BitmapFactory.decodeResource(
                    getActivity().getResources(),
                    DrawableResources.color_bar );
        }
        View vwMarker = view.findViewById( IdRes.vw_marker );
        View vwColorsPanel = view.findViewById( IdRes.vw_colors_panel );
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) vwMarker.getLayoutParams();
        int imageWidth = pixelBitmap.getWidth();
        vwColorsPanel.setOnTouchListener( ( vw, ev ) ->
                onPixelTouch( params, vwMarker, imageWidth, vw, ev ) );
        // wait for the layout to complete and calculate relative position of color panel
        // then, position the marker at the current color sampled pixel
        ViewTreeObserver vto = vwColorsPanel.getViewTreeObserver();
        // The panel width is zero until layout, so the marker can only be positioned once layout
        // has run.
        vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int panelWidth = vwColorsPanel.getWidth();
                // Scans panel columns left to right for the first one whose bitmap colour matches
                // pixelColor, e.g. panelX 100 on a 500 px panel maps to bitmap column 200 of 1000.
                // If nothing matches, the marker stays where it was.
                for( int panelX = 0; panelX < panelWidth; panelX++ ){
                    int imageX = (int) ((panelX * 1.0f / panelWidth) * imageWidth);
                    int color = pixelBitmap.getPixel( imageX, 10 );
                    // if the RGB part of the color matches
                    if( (color & 0x00ff_ffff) == (pixelColor & 0x00ff_ffff) ) {
                        // update leftMargin of the marker
                        params.leftMargin = panelX - vwMarker.getWidth()/2;
                        vwMarker.setLayoutParams( params );
                        break;
                    }
                }
                // Removed after the first layout pass, so the scan runs once per setup.
                vwColorsPanel.getViewTreeObserver().removeOnGlobalLayoutListener( this );
            }
        } );
    }

    /**
     * This is called each time the options panel opens and again from onResume, so the listeners
     * and checked state are rebuilt from the activity's current background.
     */
    private void setupRadioOptions( View view ) {
        BlurBackground background =
                ((CollageActivity) getActivity()).getBackgroundPicture();
        View pickPhotoBtn = view.findViewById( IdRes.btn_pick_photo );
        pickPhotoBtn.setOnClickListener( this::onPickPhotoClicked );
        RadioGroup rg = view.findViewById( IdRes.rg_options );

        // The choice applies only to pictures loaded from a URI that are not gradients. INVISIBLE
        // keeps the group's space in the layout.
        if( background == null || !background.isFromUri() || background.isGradientUri() ) {
            rg.setVisibility( View.INVISIBLE );
            return;
        }
        rg.setVisibility( View.VISIBLE );
        RadioButton rbFalse = view.findViewById( IdRes.rb_false );
        RadioButton rbTrue = view.findViewById( IdRes.rb_true );
        // These are click listeners, so the setChecked calls below do not trigger them and do not
        // write the background back.
        rbFalse.setOnClickListener( ( rb ) -> applyFalseOption( rbFalse, background, rb ) );
        rbTrue.setOnClickListener( ( rb ) -> applyTrueOption( rbTrue, background, rb ) );
        // Checks the button that matches the background's current flag.
        if( background.isSelected() ) {
            rbTrue.setChecked( true );
        }
        else {
            rbFalse.setChecked( true );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log( "FragmentBg", "onResume()" );
        // getView is null before the view exists; the options are rebuilt only while that panel is
        // open.
        if (getView() != null && optionsGroup!=null && optionsGroup.getVisibility() == View.VISIBLE ) {
            setupRadioOptions( getView() );
        }
    }


    @Override
    protected void onItemSelected( int position, FilterLayer item ) {
        if( this.getActivity() != null ) {
            ((CollageActivity) this.getActivity()).setBackgroundPicture( item );
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only when a sub-panel is open, resetting to the menu; otherwise
        // it returns false so the caller handles it.
        if( menuGroup != null && pickerGroup != null && sliderGroup != null && optionsGroup != null
                && menuGroup.getVisibility() == View.GONE ) {
            menuGroup.setVisibility( View.VISIBLE );
            pickerGroup.setVisibility( View.GONE );
            sliderGroup.setVisibility( View.GONE );
            optionsGroup.setVisibility( View.GONE );
            return true;
        }
        return false;
    }
}
