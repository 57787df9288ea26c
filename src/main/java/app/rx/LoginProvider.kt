/*
 * Common contract for social sign-in: initialize with a Context, then login returns an Observable
 * of profile JSON.
 */
package app.rx

import android.content.Context

import androidx.activity.ComponentActivity

import io.reactivex.Observable

import org.json.JSONObject

interface LoginProvider {
    fun login(activity: ComponentActivity) : Observable<JSONObject>
    fun clear(activity: ComponentActivity)
    fun initialize(context: Context)
}
