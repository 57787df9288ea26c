/*
 * Maps each ProviderType to one shared LoginProvider instance and adds the device country to
 * profile JSON.
 */
package app.rx

import androidx.activity.ComponentActivity

import java.util.Locale

import org.json.JSONObject

class ProviderRegistry{
    companion object {
        @JvmField
        val instance: ProviderRegistry?= null
        @JvmField
        val providers: HashMap<ProviderType, LoginProvider> = hashMapOf(
            ProviderType.Facebook to FacebookSdkHolder(),
            ProviderType.Kakao to KakaoLoginProvider(),
            ProviderType.Naver to NaverLoginProvider(),
            ProviderType.Google to GoogleLoginProvider(),
        )

        /**
         * Mutates and returns the same object; the country comes from the configuration's primary
         * locale, e.g. "KR" for a Korean-Korea locale, and can be empty.
         */
        fun addCountry(activity: ComponentActivity, json: JSONObject): JSONObject{
            val locale: Locale = activity.resources.configuration.locale
            json.put("country", locale.country)
            return json
        }
    }
}
