/*
 * Declares the backend endpoints for Retrofit as coroutine calls. Each returns a Deferred of Data
 * wrapping the typed answer, produced by the CoroutineCallAdapterFactory and decoded by Gson as
 * set up in RetrofitHelper. Calls without parameters are plain POSTs. The others are
 * @FormUrlEncoded and send each @Field under the name given in the annotation, which can differ
 * from the Kotlin parameter name.
 */
package com.telveria.creditcard.retrofit

import com.telveria.creditcard.bean.*
import kotlinx.coroutines.experimental.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The backend's calls, as the screens make them. RetrofitHelper's interceptor adds the stored
 * values and the signature to every form.
 */
interface RetrofitService {
    // SplashActivity, LoginActivity, MainActivity
    @POST("api/getHTMLInfo")
    fun getHTMLInfo(): Deferred<Data<HTMLInfo>>

    @POST("api/newVersion")
    fun newVersion(): Deferred<Data<Version>>

    @POST("api/getMenu")
    fun getMenu(): Deferred<Data<MenuList>>

    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("phone") phone: String, @Field("code") code: String): Deferred<Data<Login>>

    @FormUrlEncoded
    @POST("api/getCaptcha")
    fun getCaptcha(@Field("phone") phone: String, @Field("imageCode") imageCode: String): Deferred<Data<String>>

    @FormUrlEncoded
    @POST("api/getCaptchaImage")
    fun getCaptchaImage(@Field("phone") phone: String): Deferred<Data<String>>

    // fragments of MainActivity
    @POST("api/loadActivity")
    fun loadActivity(): Deferred<Data<ListActivity>>

    @POST("api/loadHotBank")
    fun loadHotBank(): Deferred<Data<ApplyCard>>

    @POST("api/loadIndex")
    fun loadIndex(): Deferred<Data<Mgr>>

    @FormUrlEncoded
    @POST("api/updatedRepayStatus")
    fun updatedRepayStatus(@Field("billId") billId: String): Deferred<Data<String>>

    @POST("api/myPage")
    fun myPage(): Deferred<Data<My>>

    /**
     * The stored uid and token still travel with logout, because sign() reads them from the
     * preferences each time a call is made.
     */
    @POST("api/logout")
    fun logout(): Deferred<Data<String>>

    // identity flow (AuthResultActivity, MgrFragment)
    @POST("api/getAuthState")
    fun getAuthState(): Deferred<Data<AuthState>>

    @POST("api/getPriderexAuthToken")
    fun getPriderexAuthToken(): Deferred<Data<String>>

    /**
     * Sent as authToken, not token. sign() writes the stored keys into the same map after the form
     * fields, so a field named token would be replaced by the stored value.
     */
    @FormUrlEncoded
    @POST("api/queryImageInterpretStatus")
    fun queryImageInterpretStatus(@Field("authToken") token: String): Deferred<Data<String>>

    // cards (BankListActivity, BindBankActivity, EditBillsActivity)
    @POST("api/getBankList")
    fun getBankList(): Deferred<Data<BankList>>

    /**
     * bindBankCard takes tradeNo and captcha on top of bindBank's fields and lists them in another
     * order. Form order does not reach the server, because sign() rebuilds the body from a
     * HashMap.
     */
    @FormUrlEncoded
    @POST("api/bindBank")
    fun bindBank(@Field("name") name: String, @Field("idCard") idCard: String, @Field("cardNo") cardNo: String,
                 @Field("phone") phone: String, @Field("bankCode") bankCode: String): Deferred<Data<String>>

    @FormUrlEncoded
    @POST("api/bindBankCard")
    fun bindBankCard(@Field("tradeNo") tradeNo: String, @Field("name") name: String, @Field("cardNo") cardNo: String,
                     @Field("phone") phone: String, @Field("bankCode") bankCode: String, @Field("idCard") idCard: String,
                     @Field("captcha") captcha: String): Deferred<Data<String>>

    @FormUrlEncoded
    @POST("api/querySysBankByAccount")
    fun querySysBankByAccount(@Field("account") account: String): Deferred<Data<Bank>>

    /**
     * Every amount and date part goes as a String field, so any formatting, such as zero-padding a
     * month, is left to the caller.
     */
    @FormUrlEncoded
    @POST("api/bindCreditCard")
    fun bindCreditCard(@Field("name") name: String, @Field("cardNo") cardNo: String, @Field("idCard") idCard: String,
                       @Field("bankCode") bankCode: String, @Field("amount") amount: String,
                       @Field("billMonth") billMonth: String, @Field("billDay") billDay: String,
                       @Field("repayMonth") repayMonth: String, @Field("repayDay") repayDay: String,
                       @Field("type") type: String): Deferred<Data<String>>

    // RepayRecordActivity, FeedbackActivity
    @POST("api/getCreditList")
    fun getCreditList(): Deferred<Data<RepayList>>

    @POST("api/getHLMList")
    fun getHLMList(): Deferred<Data<RepayList>>

    @FormUrlEncoded
    @POST("api/feedback")
    fun feedback(@Field("content") content: String): Deferred<Data<String>>

    // BaseInfoActivity
    @FormUrlEncoded
    @POST("api/saveBaseInfo")
    fun saveBaseInfo(@Field("homeAddress") homeAddress: String, @Field("contactName") contactName: String,
                     @Field("contactPhone") contactPhone: String): Deferred<Data<String>>

    // CardRepayActivity
    @FormUrlEncoded
    @POST("api/getRepayCardInfo")
    fun getRepayCardInfo(@Field("billId") billId: String): Deferred<Data<RepayCardInfo>>

    /**
     * getRepayHLMInfo and repayHLM take the same billId and loanDay pair; repayHLM also sends
     * captcha.
     */
    @FormUrlEncoded
    @POST("api/getRepayHLMInfo")
    fun getRepayHLMInfo(@Field("billId") billId: String, @Field("loanDay") loanDay: String): Deferred<Data<RepayHLMInfo>>

    @FormUrlEncoded
    @POST("api/getRepayCaptcha")
    fun getRepayCaptcha(@Field("imageCode") imageCode: String): Deferred<Data<String>>

    @FormUrlEncoded
    @POST("api/repayCard")
    fun repayCard(@Field("billId") billId: String, @Field("repayBankCardId") repayBankCardId: String,
                  @Field("captcha") captcha: String): Deferred<Data<RepayResult>>

    @FormUrlEncoded
    @POST("api/repayHLM")
    fun repayHLM(@Field("billId") billId: String, @Field("loanDay") loanDay: String,
                 @Field("captcha") captcha: String): Deferred<Data<RepayResult>>

    /**
     * Unlike repayCard and repayHLM, this call sends only billId and no captcha.
     */
    @FormUrlEncoded
    @POST("api/repaySysLoan")
    fun repaySysLoan(@Field("billId") billId: String): Deferred<Data<RepayResult>>
}
