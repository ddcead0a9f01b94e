package com.velrinix.airotp.custom;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 
 * <pre>
 * com.velrinix.airotp.custom
 *		|_ CustomFragment.java
 *
 * </pre>
 *
 * 커스텀 Fragment extends 클래스 (Fragment)
 */
public class CustomFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Name kept as a field; it is not read within this class.
	 */
	private final String CLASS_NAME = "CustomFragment";
	
	/**
	 * 
	 * setTouchNClick 
	 * View 에 클릭 리스너와 TouchEffect 를 설정.
	 * 
	 * @param v
	 * @return View type v
	 */
	public View setTouchNClick(View v){
		System.out.println("CustomFragmentsetTouchNClick");
		// The fragment itself handles clicks, so subclasses override onClick to act on the view.
		v.setOnClickListener(this);
		// The shared static TouchEffect serves every view handed in.
		v.setOnTouchListener(CustomActivity.TOUCH);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Base handler only logs; subclasses provide the real behavior.
		System.out.println("CustomFragmentonClick");
	}

}
