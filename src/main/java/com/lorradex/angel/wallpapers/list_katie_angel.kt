/*
 * Shows the wallpaper grid. onCreate loads a banner and an interstitial, attaches an adapter to
 * the grid, and then fills wallpaperList, which the adapter shares, with drawable ids. The adapter
 * builds one image cell per list entry. Tapping a cell starts wallpapers_set with that cell's
 * drawable id under the "img" key and shows the interstitial if one is loaded. The adapter reaches
 * this screen's interstitial through its activity reference, and the interstitial reloads itself
 * after every close.
 */
package com.lorradex.angel.wallpapers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class list_katie_angel : AppCompatActivity() {
    internal lateinit var mInterstitialAd: InterstitialAd
    /**
     * Filled only by loadWallpapers; the order of its entries is the grid order.
     */
    var wallpaperList = ArrayList<wallpapers>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_lol)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_inter)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInter()
            }
        }
        requestNewInter()
        val adView: AdView = findViewById(R.id.adView)
        val adRequest: AdRequest = consentAdRequest(this)
        adView.loadAd(adRequest)
        // The adapter keeps a reference to wallpaperList itself, so the entries that loadWallpapers
        // adds below are what the grid shows.
        val adapterforwallpaper = wallpapersadapter(this@list_katie_angel,wallpaperList,this@list_katie_angel)
        val gw = findViewById<GridView>(R.id.gridwallpapers)
        gw.adapter = adapterforwallpaper
        // This runs after the adapter is set but still inside onCreate, before the grid's first
        // layout, so the grid counts all entries the first time it asks.
        loadWallpapers()
    }

    /**
     * Adds 22 entries in a fixed order, with 16 distinct drawables: katie12 appears three times,
     * and katie9, katie11, katie15 and katie16 twice each. A second call would append all 22
     * again.
     */
    fun loadWallpapers() {
        wallpaperList.add(wallpapers(R.drawable.katie1))
        wallpaperList.add(wallpapers(R.drawable.katie2))
        wallpaperList.add(wallpapers(R.drawable.katie3))
        wallpaperList.add(wallpapers(R.drawable.katie4))
        wallpaperList.add(wallpapers(R.drawable.katie5))
        wallpaperList.add(wallpapers(R.drawable.katie6))
        wallpaperList.add(wallpapers(R.drawable.katie7))
        wallpaperList.add(wallpapers(R.drawable.katie8))
        wallpaperList.add(wallpapers(R.drawable.katie9))
        wallpaperList.add(wallpapers(R.drawable.katie10))
        wallpaperList.add(wallpapers(R.drawable.katie11))
        wallpaperList.add(wallpapers(R.drawable.katie12))
        wallpaperList.add(wallpapers(R.drawable.katie13))
        wallpaperList.add(wallpapers(R.drawable.katie14))
        wallpaperList.add(wallpapers(R.drawable.katie15))
        wallpaperList.add(wallpapers(R.drawable.katie16))
        wallpaperList.add(wallpapers(R.drawable.katie12))
        wallpaperList.add(wallpapers(R.drawable.katie12))
        wallpaperList.add(wallpapers(R.drawable.katie9))
        wallpaperList.add(wallpapers(R.drawable.katie11))
        wallpaperList.add(wallpapers(R.drawable.katie15))
        wallpaperList.add(wallpapers(R.drawable.katie16))
    }

    private fun requestNewInter() {
        val adRequest: AdRequest = consentAdRequest(this)
        mInterstitialAd.loadAd(adRequest)
    }

    /**
     * Receives the activity twice. activity starts wallpapers_set and reaches the interstitial,
     * and context supplies the layout inflater.
     */
    class wallpapersadapter(
        private val activity: list_katie_angel,
        wallpapersLocal: ArrayList<wallpapers>,
        context: Context
    ) :
        BaseAdapter() {
        /**
         * The empty list created here is replaced at once in init.
         */
        var wallpapersLocal = ArrayList<wallpapers>()
        var context: Context? = null
        /**
         * Inflates a new cell on every call, without reusing convertView, and binds the entry at
         * position; a position at or beyond getCount makes the list lookup throw.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val wallpaper = wallpapersLocal[position]
            val inflater = context!!.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            val cellView = inflater.inflate(R.layout.activity_ticket_lol, null)
            // image is set from a non-null constructor argument, so the !! holds for every entry
            // loadWallpapers adds.
            cellView.findViewById<ImageView>(R.id.wallpaper).setImageResource(wallpaper.image!!)
            // One intent is built per cell; the click adds the drawable id under img, the key
            // wallpapers_set reads.
            val intent = Intent(context, wallpapers_set::class.java)
            cellView.findViewById<View>(R.id.wallpaper).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    intent.putExtra("img", wallpaper.image!!)
                    activity.startActivity(intent)
                    // No ad is shown unless one has finished loading.
                    if (activity.mInterstitialAd.isLoaded) {
                        activity.mInterstitialAd.show()
                    }
                }
            })
            return cellView
        }

        override fun getItem(position: Int): Any {
            return wallpapersLocal[position]
        }

        /**
         * The position serves as the id, so repeated drawables still get distinct ids.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return wallpapersLocal.size
        }

        init {
            this.wallpapersLocal = wallpapersLocal
            this.context = context
        }
    }
}
