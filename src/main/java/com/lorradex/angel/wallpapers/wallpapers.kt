/*
 * Holds one drawable resource id for a wallpaper grid entry.
 */
package com.lorradex.angel.wallpapers

class wallpapers (image: Int){
    var image: Int? = image
}
