package com.evrovex.ustv.fragment;

import com.evrovex.ustv.base.DramaticCriticismBaseFragment;

/**
 * 最新的fragment
 */
public class UpToDateFragment extends DramaticCriticismBaseFragment {

}
