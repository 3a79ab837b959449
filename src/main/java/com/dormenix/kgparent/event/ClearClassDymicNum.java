package com.dormenix.kgparent.event;

/**
 * description: 清除班级动态提示
 */

public class ClearClassDymicNum {
}
