package com.ralnelin.jimihua.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.ralnelin.jimihua.R;

public class DialogFragmentCopyright extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, and
        // onCreateView runs before that happens.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_copyright, container);
        // The host activity must implement OnClickListener; if it does not, this cast throws
        // ClassCastException while the view is being built.
        view.findViewById(R.id.tv_original_public).setOnClickListener((OnClickListener) getActivity());
        view.findViewById(R.id.tv_original_private).setOnClickListener((OnClickListener) getActivity());
        view.findViewById(R.id.tv_reshipment_public).setOnClickListener((OnClickListener) getActivity());
        return view;
    }
}
