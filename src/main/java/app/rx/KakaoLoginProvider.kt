/*
 * Signs a user in through Kakao and delivers their profile as one JSON object through an RxJava
 * Observable. The login flow starts only when the Observable is subscribed. It tries KakaoTalk app
 * login when that is available and otherwise uses account login. It then fetches the profile with
 * me() on the io scheduler and converts it with userToJson. A success emits one object and
 * completes, and failures reach the subscriber as errors; every subscription is added to the
 * shared disposables set.
 */
package app.rx

import android.content.Context

import androidx.activity.ComponentActivity

import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.User
import com.kakao.sdk.user.rx

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class KakaoLoginProvider : LoginProvider {
    /**
     * Shared by every login call on this instance, so the subscriptions from earlier logins stay
     * in the same set.
     */
    val disposables = CompositeDisposable()
    private fun processKakaoLogin(activity: ComponentActivity, emitter: ObservableEmitter<JSONObject>){
        try{
            // App login is chosen only when KakaoTalk can handle it on this device; otherwise the
            // else branch goes straight to account login.
            if(UserApiClient.instance.isKakaoTalkLoginAvailable(activity)) {
                disposables.add(UserApiClient.rx.loginWithKakaoTalk(activity)
                    .observeOn(AndroidSchedulers.mainThread())
                    // fall back to account login unless the user cancelled
                    .onErrorResumeNext { error: Throwable ->
                        if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                            // Re-raising a cancellation means no account login is started after
                            // the user backs out; the error reaches the error handler of the
                            // subscribe below.
                            return@onErrorResumeNext Single.error(error)
                        }
                        // Any other failure of KakaoTalk login retries sign-in through the Kakao
                        // account flow, and its token or error continues down the same chain.
                        UserApiClient.rx.loginWithKakaoAccount(activity)
                    }
                    .subscribe({ token: OAuthToken? ->
                        disposables.add(UserApiClient.rx.me()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ user: User ->
                                emitter.onNext(userToJson(user))
                                // A successful login yields exactly one onNext followed by
                                // completion.
                                emitter.onComplete()
                            }, {
                                // tryOnError drops the error if the subscriber has already
                                // disposed, instead of sending it to the global RxJava error
                                // handler.
                                emitter.tryOnError(it)
                                emitter.onComplete()
                            })
                        )
                    }, {
                        emitter.tryOnError(it)
                        emitter.onComplete()
                    })
                )
            }
            else{
                // Same profile step as the KakaoTalk branch, but with no fallback, since account
                // login is already the fallback path.
                disposables.add(UserApiClient.rx.loginWithKakaoAccount(activity).observeOn(AndroidSchedulers.mainThread()).subscribe({token: OAuthToken? ->

                    disposables.add(UserApiClient.rx.me()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ user: User ->
                            emitter.onNext(userToJson(user))
                            emitter.onComplete()
                        }, {
                            emitter.tryOnError(it)
                            emitter.onComplete()
                        })
                    )
                }, {
                    emitter.tryOnError(it)
                    emitter.onComplete()
                }))
            }
        }catch (e: Exception){
            // A synchronous failure while starting login goes to the emitter as an error.
            e.printStackTrace()
            emitter.tryOnError(e)
        }
    }

    /**
     * Observable.create defers the work, so each subscription starts a new login with the given
     * activity.
     */
    override fun login(activity: ComponentActivity): Observable<JSONObject> {
        return Observable.create { emitter: ObservableEmitter<JSONObject> ->
            processKakaoLogin(activity, emitter)
        }
    }

    /**
     * Initializes the Kakao SDK with the context and native app key; this has to happen before any
     * UserApiClient call in login.
     */
    override fun initialize(context: Context) {
        KakaoSdk.init(context, "YOUR_KAKAO_NATIVE_APP_KEY")
    }

    /**
     * Missing account fields become empty strings, so all seven keys are always present; for
     * example, a user without a shared email gets "email": "".
     */
    fun userToJson(user: User): JSONObject {
        val json = JSONObject()
        json.put("type", "kakao")

        json.put("id", user.id)
        json.put("name", user.kakaoAccount?.name ?: "")
        json.put("nickname", user.kakaoAccount?.profile?.nickname ?: "")
        json.put("email", user.kakaoAccount?.email ?: "")
        json.put("profile_image", user.kakaoAccount?.profile?.profileImageUrl ?: "")
        json.put("thumbnail_image", user.kakaoAccount?.profile?.thumbnailImageUrl ?: "")
        return json
    }

    /**
     * Left empty: no Kakao logout or token removal happens here.
     */
    override fun clear(activity: ComponentActivity) {

    }
}
