/*
 * Declares a fragment that adds nothing to DramaticCriticismBaseFragment.
 */
package com.evrovex.ustv.fragment;

import com.evrovex.ustv.base.DramaticCriticismBaseFragment;

public class MostHotFragment extends DramaticCriticismBaseFragment {

}
