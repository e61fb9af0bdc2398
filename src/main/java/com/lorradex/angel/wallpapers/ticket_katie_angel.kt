/*
 * Shows, as its own screen, the single-image layout that the wallpaper grid inflates for each
 * cell.
 */
package com.lorradex.angel.wallpapers

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ticket_katie_angel : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_lol)
    }
}
