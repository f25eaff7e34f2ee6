/*
 * Shows a single theme preview: a background image picked by position and a root layout scaled by
 * a factor. newInstance stores pos and scale in the fragment's arguments, and onCreateView reads
 * both back when building the view.
 */
package com.pelvador.tube_video_downloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvador.tube_video_downloader.R;
import com.pelvador.tube_video_downloader.ui.activity.ThemeActivity;
import com.pelvador.tube_video_downloader.ui.activity.ThemeActivity.ThemeColorEnum;

import lanrofen.pro.avdl.widget.ThemeLinearLayout;

public class ThemeFragment extends Fragment {

    /**
     * Arguments set through Fragment.instantiate are kept when the system recreates the fragment,
     * so pos and scale survive rotation.
     */
    public static Fragment newInstance(ThemeActivity context, int pos,
                                       float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);
        return Fragment.instantiate(context, ThemeFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container means the fragment is not being placed in a view hierarchy, so no view
        // is built.
        if (container == null) {
            return null;
        }

        View fragmentView = inflater.inflate(R.layout.theme_image_layout, container, false);

        View imageView = fragmentView.findViewById(R.id.image);
        // A position matching none of the ThemeColorEnum values leaves the image with the
        // background from its layout.
        int position = getArguments().getInt("pos");

        if (position == ThemeColorEnum.BLACK.getValue()) {
            imageView.setBackgroundResource(R.drawable.theme_black);
        } else if (position == ThemeColorEnum.BLUE.getValue()) {
            imageView.setBackgroundResource(R.drawable.theme_blue);
        } else if (position == ThemeColorEnum.RED_LIGHT.getValue()) {
            imageView.setBackgroundResource(R.drawable.theme_red_light);
        } else if (position == ThemeColorEnum.RED_DARK.getValue()) {
            imageView.setBackgroundResource(R.drawable.theme_red_dark);
        } else if (position == ThemeColorEnum.GREEN.getValue()) {
            imageView.setBackgroundResource(R.drawable.theme_green);
        } else if (position == ThemeColorEnum.PURPLE.getValue()) {
            imageView.setBackgroundResource(R.drawable.theme_purple);
        }

        ThemeLinearLayout rootLayout = fragmentView.findViewById(R.id.root);
        // Applies the scale given to newInstance to the root layout.
        rootLayout.setScaleBoth(getArguments().getFloat("scale"));

        return fragmentView;
    } // end onCreateView
} // end ThemeFragment
