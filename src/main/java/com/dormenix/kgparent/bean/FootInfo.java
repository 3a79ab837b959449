package com.dormenix.kgparent.bean;

/**
 * description: 我的足迹
 */
public class FootInfo {
}
