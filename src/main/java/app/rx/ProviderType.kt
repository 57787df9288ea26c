/*
 * Identifies the supported sign-in services, each with a lowercase string code.
 */
package app.rx

enum class ProviderType(val code: String){
    Naver("naver"),Facebook("facebook"), Kakao("kakao"), Google("google");

    companion object {
    }
}
