/*
 * Factory interface returning a new Fragment for a given ContactTab.
 */
package com.vc.interfaces;

import androidx.fragment.app.Fragment;

import com.vc.data.enums.ContactTab;

public interface ContactFragment {

    Fragment newInstance(ContactTab type);
}
