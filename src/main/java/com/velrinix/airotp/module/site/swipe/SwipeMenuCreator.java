package com.velrinix.airotp.module.site.swipe;

/**
 * 슬라이드 메뉴 생성  인터페이스
 */
public interface SwipeMenuCreator {

	/**
	 * 슬라이드 메뉴 생성
	 * @param menu
	 */
    void create(SwipeMenu menu);
}
