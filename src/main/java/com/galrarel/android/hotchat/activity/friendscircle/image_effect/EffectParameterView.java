/*
 * Edits nine filter tunings through a row of named items and one shared SeekBar. onFinishInflate
 * builds the row from a string array. Tapping an item selects its index and moves the SeekBar to
 * that tuning's current filter value. Moving the SeekBar writes the value to the filter,
 * re-renders the image, updates the item's label and stores it in effectParams. effectParams is
 * set by loadEffectParams or resetParams, and one of them must run before the SeekBar is moved.
 * setGpuImageAndSeekBar must come first, because the item click path reads gpuImageView.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.lib.gpuimage.BaseFilter;
import com.galrarel.android.hotchat.lib.gpuimage.GPUImageView;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;

public class EffectParameterView extends LinearLayout implements View.OnClickListener
{
    private LinearLayout parameterLayout;
    private SeekBar progressBar;
    private TextView selectedValueView;
    private int selectedIndex;
    private GPUImageView gpuImageView;
    private int[] effectParams;

    public EffectParameterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // The first six parameters are shown centred on zero, the others start at zero
    private void updateValueText(TextView view, int index, int value)
    {
        view.setText(NumberFormatter.formatDoubleString(String.valueOf((index > 5 ? 0 : -5) + value / 10.0F), 1));
        
    }

    /**
     * Defaults are 50 for the first six entries and 0 for the rest. The method returns false at
     * the first entry that differs.
     */
    private boolean isDefaultParams(int[] params)
    {
        boolean ret = false;
        for (int i = 0; i < params.length; i++)
        {
            if (i > 5 ? params[i] != 0 : params[i] != 50)
                return ret;
        }

        ret = true;
        return ret;
    }

    /**
     * Pushes every stored value into the filter and into its item label. The row must hold at
     * least as many items as effectParams has entries.
     */
    public void applyAllParams(BaseFilter filter)
    {
        for (int i = 0; i < this.effectParams.length; i++)
        {
            int value = this.effectParams[i];
            applyParam(filter, i, value);
            TextView valueView = (TextView) this.parameterLayout.getChildAt(i).findViewById(R.id.parameter_value);
            updateValueText(valueView, i, value);
        }
    }

    private void applySelectedFilter()
    {
        if (this.gpuImageView.getFilter() != null)
            syncSeekBarProgress(this.gpuImageView.getFilter());
    }

    /**
     * Index 0 and any index outside 1 to 8 read tuning 0. setProgress fires the listener whenever
     * the value changes, which writes the same value back to the filter and to effectParams.
     */
    public void syncSeekBarProgress(BaseFilter filter)
    {
        if (filter == null)
            return;

        int progress = 0;
        switch (this.selectedIndex)
        {
            case 1:
                progress = filter.getTuning1();
                break;

            case 2:
                progress = filter.getTuning2();
                break;

            case 3:
                progress = filter.getTuning3();
                break;

            case 4:
                progress = filter.getTuning4();
                break;

            case 5:
                progress = filter.getTuning5();
                break;

            case 6:
                progress = filter.getTuning6();
                break;

            case 7:
                progress = filter.getTuning7();
                break;

            case 8:
                progress = filter.getTuning8();
                break;

            default:
                progress = filter.getTuning0();
                break;
        }

        this.progressBar.setProgress(progress);
    }

    /**
     * Uses the same index-to-tuning mapping as syncSeekBarProgress: 1 to 8 map directly, and
     * anything else goes to tuning 0.
     */
    public void applyParam(BaseFilter filter, int index, int value)
    {
        switch (index)
        {
            case 1:
                filter.setTuning1(value);
                break;
            case 2:
                filter.setTuning2(value);
                break;

            case 3:
                filter.setTuning3(value);
                break;

            case 4:
                filter.setTuning4(value);
                break;

            case 5:
                filter.setTuning5(value);
                break;

            case 6:
                filter.setTuning6(value);
                break;

            case 7:
                filter.setTuning7(value);
                break;

            case 8:
                filter.setTuning8(value);
                break;

            default:
                filter.setTuning0(value);
                break;
        }
    }

    public void loadEffectParams(BaseFilter filter, PicEditInfo info)
    {
        // Works on a copy, so changes reach the PicEditInfo only if a caller stores
        // getEffectParameter back into it.
        this.effectParams = info.effectParams.clone();
        applyAllParams(filter);
    }

    public boolean isDefault()
    {
        return isDefaultParams(this.effectParams);
    }

    /**
     * Restores the default tunings on the filter and in effectParams, reselects the first item,
     * resets the SeekBar to 50 and scrolls the row back to its start.
     */
    public void resetParams()
    {
        this.gpuImageView.getFilter().setTuning0(50);
        this.gpuImageView.getFilter().setTuning1(50);
        this.gpuImageView.getFilter().setTuning2(50);
        this.gpuImageView.getFilter().setTuning3(50);
        this.gpuImageView.getFilter().setTuning4(50);
        this.gpuImageView.getFilter().setTuning5(50);
        this.gpuImageView.getFilter().setTuning6(0);
        this.gpuImageView.getFilter().setTuning7(0);
        this.gpuImageView.getFilter().setTuning8(0);
        this.effectParams = new int[]{ 50, 50, 50, 50, 50, 50, 0, 0, 0 };
        this.selectedIndex = 0;
        int childCount = this.parameterLayout.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View parameterItem = this.parameterLayout.getChildAt(i);
            TextView nameView = (TextView) parameterItem.findViewById(R.id.parameter_name);
            TextView valueView = (TextView) parameterItem.findViewById(R.id.parameter_value);
            // Every label is set to "0" directly, which matches the display of the defaults: 50 on
            // the first six shows 0, and 0 on the rest shows 0.
            valueView.setText(String.valueOf(0));
            if (i == 0) 
            {
                this.selectedValueView = valueView;
                // 15
                valueView.setTextSize(15.0F);
                valueView.setTextColor(getResources().getColor(R.color.title_bg_red));
                
                // 15
                nameView.setTextSize(15.0F);
                nameView.setTextColor(getResources().getColor(R.color.title_bg_red));
            }
            else
            {
                // 12
            	valueView.setTextSize(12.0F);
            	valueView.setTextColor(getResources().getColor(R.color.text_gray));
                // 12
                nameView.setTextSize(12.0F);
                nameView.setTextColor(getResources().getColor(R.color.bottom_gray));
            }
        }

        this.progressBar.setProgress(50);

        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scroll_parameter);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Returns the live array that the SeekBar listener writes to, not a snapshot.
     */
    public int[] getEffectParameter()
    {
        return this.effectParams;
    }

    /**
     * Highlights the clicked item and resets all the others. The clicked child's position becomes
     * selectedIndex, which picks both the tuning and the array slot written by later SeekBar
     * moves.
     */
    public void onClick(View view)
    {
        int childCount = this.parameterLayout.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = this.parameterLayout.getChildAt(i);
            TextView nameView = (TextView) childView.findViewById(R.id.parameter_name);
            TextView valueView = (TextView) childView.findViewById(R.id.parameter_value);

            if (childView == view)
            {
                this.selectedIndex = i;
                this.selectedValueView = valueView;

                // 16
                valueView.setTextSize(16.0F);
                valueView.setTextColor(getResources().getColor(R.color.title_bg_red));
                
                // 16
                nameView.setTextSize(16.0F);
                nameView.setTextColor(getResources().getColor(R.color.title_bg_red));
                applySelectedFilter();
            }
            else
            {
                // 12
            	valueView.setTextSize(12.0F);
            	valueView.setTextColor(getResources().getColor(R.color.black));
                
                // 12
                nameView.setTextSize(12.0F);
                nameView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // One clickable item is inflated per entry in the tuning names. Only the first starts
        // highlighted, matching selectedIndex 0.
        String[] tunings = getResources().getStringArray(R.array.sharp_tuning);
        this.parameterLayout = ((LinearLayout) findViewById(R.id.parameter_layout));
        this.progressBar = ((SeekBar) findViewById(R.id.seekBar));

        for (int i = 0; i < tunings.length; i++)
        {
            View parameterView = View.inflate(getContext(), R.layout.layout_effect_parameter_item, null);
            this.parameterLayout.addView(parameterView);
            parameterView.setOnClickListener(this);
            TextView textView = (TextView) parameterView.findViewById(R.id.parameter_name);
            textView.setText(tunings[i]);
            if (i == 0)
            {
                // 16
                textView.setTextSize(16.0F);
                textView.setTextColor(getResources().getColor(R.color.title_bg_red));
                this.selectedValueView = ((TextView) parameterView.findViewById(R.id.parameter_value));
                
                // 16
                this.selectedValueView.setTextSize(16.0F);
                this.selectedValueView.setTextColor(getResources().getColor(R.color.title_bg_red));
            }
        }
    }

    /**
     * Stores the image view and syncs the SeekBar to the current selection. The listener changes
     * nothing while the image has no filter.
     */
    public void setGpuImageAndSeekBar(final GPUImageView imageView)
    {
        this.gpuImageView = imageView;
        applySelectedFilter();
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (imageView.getFilter() != null)
                {
                    applyParam(imageView.getFilter(), selectedIndex, progress);
                    imageView.requestRender();
                    updateValueText(selectedValueView, selectedIndex, progress);
                    // The stored value is the raw progress, not the shown text, so
                    // loadEffectParams can feed it back through applyParam unchanged.
                    effectParams[selectedIndex] = progress;
                }
            }
        });
    }
}
