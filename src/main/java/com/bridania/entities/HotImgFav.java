package com.bridania.entities;

/**
 * 书城热门收藏图（GetHotBookCase 的 rows 项）
 */
public class HotImgFav extends HotImg {
}
