/*
 * Lets the user adjust subtitle size, bottom offset and typeface in a modal dialog, and changes
 * the given subtitle views live as the controls move. show builds the dialog and wires its two
 * seek bars to this object and its arrow buttons to inline listeners. Those handlers write shared
 * fields (subtitleSize, subtitleMargin, styleIndex), which apply later pushes onto the views
 * again. The primary text view always changes; the secondary one changes only when show or apply
 * was last called with true.
 */
package com.vr.thredivplayer.PlayerTools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vr.thredivplayer.R;

public class SubtitleSettingsDialog implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    private FrameLayout.LayoutParams containerParams;
    private Dialog dialog;
    private SeekBar sizeBar, positionBar;
    private TextView sizeText, positionText, styleText, primaryText, secondaryText;
    /**
     * Typeface style code passed to setTypeface: 0 normal, 1 bold, 2 italic, 3 bold-italic,
     * matching the Typeface constants and the labels from styleName.
     */
    private int styleIndex = 1;

    /**
     * subtitleSize is in sp, the unit TextView.setTextSize(float) uses; subtitleMargin is the
     * bottom margin in pixels.
     */
    private int containerHeight, subtitleSize = 17, subtitleMargin;
    private int marginPerPercent;
    private LinearLayout subtitleContainer;
    private boolean applyToSecondary;


    public SubtitleSettingsDialog(Context context, int containerHeight, TextView primaryText, TextView secondaryText, LinearLayout subtitleContainer) {
        this.context = context;
        this.containerHeight = containerHeight;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.subtitleContainer = subtitleContainer;
        // The default bottom offset is one percent of the container height, truncated, so a
        // container under 100 pixels tall starts with no margin.
        subtitleMargin = containerHeight / 100;
        // Full width and wrapped height, pinned to the bottom of a FrameLayout; only the bottom
        // margin is changed later.
        containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM;
    }

    private String styleName() {
        return styleIndex == 1 ? "Bold" : styleIndex == 2 ? "Italic" : styleIndex == 3 ? "Bold/Italic" : "Normal";
    }

    public void show(final boolean applyToSecondary) {
        this.applyToSecondary = applyToSecondary;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subtitle);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));

        sizeText = (TextView) dialog.findViewById(R.id.textSize);
        positionText = (TextView) dialog.findViewById(R.id.textPosition);
        styleText = (TextView) dialog.findViewById(R.id.textStyle);
        TextView okayButton = (TextView) dialog.findViewById(R.id.okay);

        sizeBar = (SeekBar) dialog.findViewById(R.id.subSizeBar);
        positionBar = (SeekBar) dialog.findViewById(R.id.subPosBar);

        // The listener is attached before setProgress, so a change to 7 reaches onProgressChanged,
        // which sets subtitleSize to 17 and resizes the texts at once.
        sizeBar.setOnSeekBarChangeListener(this);
        sizeBar.setMax(40);
        sizeBar.setProgress(7);
        sizeText.setText("17");

        positionBar.setOnSeekBarChangeListener(this);
        positionBar.setMax(100);
        // This must be set before setProgress(1), because onProgressChanged multiplies by it. For
        // example, a 1080-pixel container gives 10 pixels per step, so 1% is 10 px and 50% is 500
        // px.
        marginPerPercent = containerHeight / 100;
        positionBar.setProgress(1);
        positionText.setText("1%");

        ImageView upButton = (ImageView) dialog.findViewById(R.id.upStyle);
        ImageView downButton = (ImageView) dialog.findViewById(R.id.downStyle);
        // Each show resets the style to bold, but the views keep their current typeface until an
        // arrow is pressed or apply runs.
        styleIndex = 1;
        styleText.setText(styleName());

        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at 3 (bold-italic); pressing up at the top does nothing.
                if (styleIndex < 3) {
                    styleIndex++;
                    styleText.setText(styleName());
                    primaryText.setTypeface(null, styleIndex);
                    if (applyToSecondary) secondaryText.setTypeface(null, styleIndex);
                }
            }
        });


        downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at 0 (normal).
                if (styleIndex > 0) {
                    styleIndex--;
                    styleText.setText(styleName());
                    primaryText.setTypeface(null, styleIndex);
                    if (applyToSecondary) secondaryText.setTypeface(null, styleIndex);
                }
            }
        });

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then apply pushes the final size, margin and
                // style in one pass.
                dialog.dismiss();
                apply(applyToSecondary);
            }
        });

        dialog.show();
    }


    /**
     * Applies the stored settings without opening the dialog; before show has run, that means 17
     * sp, bold and a one-percent margin. It also replaces the secondary flag that later seek-bar
     * moves read.
     */
    public void apply(boolean applyToSecondary) {
        this.applyToSecondary = applyToSecondary;
        containerParams.setMargins(0, 0, 0, subtitleMargin);
        subtitleContainer.setLayoutParams(containerParams);

        primaryText.setTextSize(subtitleSize);
        primaryText.setTypeface(null, styleIndex);
        if (applyToSecondary) {
            secondaryText.setTextSize(subtitleSize);
            secondaryText.setTypeface(null, styleIndex);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.subSizeBar:
                // Maps the 0–40 bar to 10–50 sp; for example, progress 7 gives the default of 17.
                if (progress == 0) subtitleSize = 10;
                else subtitleSize = progress + 10;
                sizeText.setText("" + subtitleSize);
                primaryText.setTextSize(subtitleSize);
                if (applyToSecondary) secondaryText.setTextSize(subtitleSize);
                break;
            case R.id.subPosBar:
                // The offset is a whole number of marginPerPercent steps up from the container
                // bottom.
                subtitleMargin = progress * marginPerPercent;
                containerParams.setMargins(0, 0, 0, subtitleMargin);
                subtitleContainer.setLayoutParams(containerParams);
                positionText.setText(progress + "%");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
