/*
 * Turns a Naver profile response into a JSON object and delivers it to the emitter of a pending
 * Naver login. A profile, when present, is emitted once and the stream completes. Errors, failures
 * and a null profile all complete the stream without an error.
 */
package app.rx

import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfile
import com.navercorp.nid.profile.data.NidProfileResponse

import io.reactivex.ObservableEmitter

import org.json.JSONObject

class ProfileCallback(private val emitter: ObservableEmitter<JSONObject>, private val provider: NaverLoginProvider): NidProfileCallback<NidProfileResponse> {
    override fun onSuccess(result: NidProfileResponse) {

        // With a null profile this callback emits nothing and completes, as a failure does.
        result.profile?.let { profile: NidProfile ->
            val json = JSONObject()
            json.put("type", "naver")
            // Each null field becomes an empty string, so the object always carries all eleven
            // keys.
            json.put("id", profile.id ?: "")
            json.put("nickname", profile.nickname ?: "")
            json.put("name", profile.name ?: "")
            json.put("email", profile.email ?: "")
            json.put("gender", profile.gender ?: "")
            json.put("age", profile.age ?: "")
            json.put("birthday", profile.birthday ?: "")
            json.put("profile_image", profile.profileImage ?: "")
            json.put("birthYear", profile.birthYear ?: "")
            json.put("mobile", profile.mobile ?: "")

            emitter.onNext(json)
            emitter.onComplete()
        } ?: emitter.onComplete()
    }

    /**
     * Delegates to onFailure, so a Naver error ends the login stream with completion rather than
     * an error.
     */
    override fun onError(errorCode: Int, message: String) {
        onFailure(errorCode, message)
    }

    override fun onFailure(httpStatus: Int, message: String) {
        emitter.onComplete()
    }
}
