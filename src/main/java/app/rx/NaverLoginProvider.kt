/*
 * Signs a user in through Naver and hands the profile fetch to ProfileCallback, which emits the
 * JSON through the same emitter. The flow begins when the Observable is subscribed. Authentication
 * then starts on the UI thread with the default SDK behavior. When authentication succeeds, the
 * profile API is called. If authentication errors or fails, the stream completes without a value
 * or an error.
 */
package app.rx

import android.content.Context

import androidx.activity.ComponentActivity

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthBehavior
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.OAuthLoginCallback

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import org.json.JSONObject

class NaverLoginProvider : LoginProvider {
    private fun processNaverLogin(activity: ComponentActivity, emitter: ObservableEmitter<JSONObject>){
        activity.runOnUiThread {
            val oauthLoginCallback = object : OAuthLoginCallback {
                override fun onError(errorCode: Int, message: String) {
                    // Delegates to onFailure, so both error paths end the stream with onComplete.
                    onFailure(errorCode, message)
                }

                override fun onFailure(httpStatus: Int, message: String) {
                    emitter.onComplete()
                }

                override fun onSuccess() {
                    // The emitter passes to ProfileCallback, which alone decides what the
                    // subscriber receives after authentication.
                    NidOAuthLogin().callProfileApi(ProfileCallback(emitter, this@NaverLoginProvider))
                }
            }

            // Set each time before authenticate, so this login uses the default behavior.
            NaverIdLoginSDK.behavior = NidOAuthBehavior.DEFAULT
            NaverIdLoginSDK.authenticate(activity, oauthLoginCallback)
        }
    }


    override fun login(activity: ComponentActivity): Observable<JSONObject> {
        return Observable.create { emitter: ObservableEmitter<JSONObject> ->
            processNaverLogin(activity, emitter)
        }
    }

    override fun clear(activity: ComponentActivity) {
    }

    override fun initialize(context: Context) {
        try {
            // A missing label falls back to an empty string; any exception from initialization is
            // printed and not rethrown.
            val applicationName: String = context.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""
            NaverIdLoginSDK.initialize(context, "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", applicationName)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
