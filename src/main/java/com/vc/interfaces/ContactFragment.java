package com.vc.interfaces;

import androidx.fragment.app.Fragment;

import com.vc.data.enums.ContactTab;

/** Creates the fragment of a contacts tab. */
public interface ContactFragment {

    Fragment newInstance(ContactTab type);
}
