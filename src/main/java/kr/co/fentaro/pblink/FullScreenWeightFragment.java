/*
 * Shows a weight reading as text in a dialog that fills the whole screen. A tap on the text closes
 * the dialog. Callers push new readings through setWeight, which updates the text and shows stable
 * readings in black and others in gray.
 */
package kr.co.fentaro.pblink;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class FullScreenWeightFragment extends DialogFragment {

    private TextView mWeightTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the app's MyDialog theme to the dialog window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_weight, container, false);

        mWeightTextView = view.findViewById(R.id.textview_full_screen_weight);
        // The whole weight text acts as the close button.
        mWeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing is done in onStart because the dialog exists by then. MATCH_PARENT in both
        // directions stretches the window to fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Does nothing until onCreateView has set the text view, so readings sent earlier are dropped
     * rather than queued.
     */
    public void setWeight(boolean isStabled, String weightText) {
        if (mWeightTextView != null) {
            mWeightTextView.setText(weightText);
            if (isStabled) {
                mWeightTextView.setTextColor(Color.BLACK);
            } else {
                mWeightTextView.setTextColor(Color.GRAY);
            }
        }
    }
}
