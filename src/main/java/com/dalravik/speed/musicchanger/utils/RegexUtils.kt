package com.dalravik.speed.musicchanger.utils

import java.util.regex.Pattern

object RegexUtils {
  /** ko cho phép ký tự đặc biệt, trừ "_" và khoảng trắng; độ dài 3 đến 28 ký tự */
  fun noSpecialCharacter(str: String): Boolean = Pattern.compile("^[a-zA-Z0-9 _]{3,28}$").matcher(str).matches()

}
