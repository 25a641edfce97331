/*
 * Declares the app's HTTP API for Retrofit: sign-in and profile, location and online-time
 * reporting, order pickup and state changes, intercity routes and trips, wallet, deposit and
 * bank-card calls, vehicle and region lookups, and track-terminal searches. Each method only
 * builds a retrofit2.Call. Nothing goes over the network until the caller runs execute or enqueue
 * on it. Paths are relative and resolve against the base URL of whichever Retrofit instance
 * creates the implementation. Most bodies are form-encoded, and a null value passed to a @Field is
 * left out of the body.
 */
package com.norvaria.driver.network

import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.AdInfoModel
import com.norvaria.driver.model.AmountDetailModel
import com.norvaria.driver.model.AuthInfoModel
import com.norvaria.driver.model.BankCardInfoModel
import com.norvaria.driver.model.BannerModel
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.model.BindLineModel
import com.norvaria.driver.model.CarBrandModel
import com.norvaria.driver.model.CarModeModel
import com.norvaria.driver.model.CarPreModel
import com.norvaria.driver.model.CarSeriesModel
import com.norvaria.driver.model.CheckSerialModel
import com.norvaria.driver.model.CityListModel
import com.norvaria.driver.model.CityModel
import com.norvaria.driver.model.CouponModel
import com.norvaria.driver.model.CrcModel
import com.norvaria.driver.model.DepositDetailModel
import com.norvaria.driver.model.DepositModel
import com.norvaria.driver.model.DriverInfoModel
import com.norvaria.driver.model.GoodsModel
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.model.LabelModel
import com.norvaria.driver.model.LineModel
import com.norvaria.driver.model.LoginModel
import com.norvaria.driver.model.MyBankCardModel
import com.norvaria.driver.model.MyClassModel
import com.norvaria.driver.model.MyRouteModel
import com.norvaria.driver.model.NotificationModel
import com.norvaria.driver.model.OnlineTimeModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.model.OrderStateModel
import com.norvaria.driver.model.OutCityOrderModel
import com.norvaria.driver.model.PayAmountModel
import com.norvaria.driver.model.ProvinceModel
import com.norvaria.driver.model.ReceiveOrderModel
import com.norvaria.driver.model.RechargeModel
import com.norvaria.driver.model.RouteModel
import com.norvaria.driver.model.RunningStateModel
import com.norvaria.driver.model.Sha1Model
import com.norvaria.driver.model.SimpleOrderModel
import com.norvaria.driver.model.TodayWorkModel
import com.norvaria.driver.model.TraceModel
import com.norvaria.driver.model.UserModel
import com.norvaria.driver.model.VerifyCodeModel
import com.norvaria.driver.model.WechatPayModel
import com.norvaria.driver.model.WithdrawModel
import com.norvaria.driver.model.WorkModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Several methods share one endpoint and differ only in their fields. Eight post to
 * netsendsingle/setstatus with a default status: confirmAboard sends 4, pickUpPassenger 3,
 * cancelOrder 2, arrivedStart 33, confirmCost 5 and confirmReach 42. Both payByOffline and
 * confirmReceipt send 52, and only payByOffline adds type 1. Defaults are evaluated on each call.
 * For example, queryTraceOfCity called at 10000000 ms sends the filter "lastloctime>6400000". The
 * sid field reads TrackManager.serviceId at that moment. updateArea sends user_id in the query
 * string and the region names in the form body.
 */
interface WebService {
    /**
     * ======================================user================================
     * */
    /**
     * 异地登录的标志
     */
    @FormUrlEncoded
    @POST("user/autoLogin")
    fun reLogin(@Field("phone") phone: String, @Field("secretKey") secretKey: String): Call<okhttp3.ResponseBody>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("phone") phoneNum: String, @Field("code") code: String,
              @Field("phone_imei") imei: String, @Field("phone_model") mode:String, @Field("logType") type: Int = 1): Call<BaseCallModel<LoginModel>>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("user/getIdentifyingCode")
    fun getCode(@Field("phone") phone: String, @Field("key") key: String ): Call<VerifyCodeModel>

    /**
     * 获取轮播图
     */
    @GET("port.htm?action=1010426")
    fun getBanner(): Call<BannerModel>

    /**
     * 获取一般服务的商品
     */
    @GET("port.htm?action=1010414&type=1")
    fun getGoods(): Call<GoodsModel>

    /**
     * 更新位置
     */
    @FormUrlEncoded
    @POST("user/receiveDriversPoints")
    fun updateTrace(@Field("carLoc") carLoc: String, @Field("carLastDirection") carLastDirection: Float,
                    @Field("city_name") city: String, @Field("area_name") district: String,
                    @Field("driverType") type: Int, @Field("BizStatus") status: Int, @Field("OrderId") orderId: String?): Call<BaseCallModel<Any>>

    /**
     * 设置用户信息
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    fun saveInfo(@Field("name") name: String?, @Field("age") age: String?,
                 @Field("sex") sex: String?, @Field("headImgUrl") avatar: String?): Call<okhttp3.ResponseBody>

    /**
     * 获取用户信息
     */
    @GET("user/getUserInfo")
    fun getUserInfo(): Call<BaseCallModel<UserModel>>

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    fun doCertification(@Field("realname") name: String, @Field("cardnum") idNumber: String): Call<okhttp3.ResponseBody>

    /**
     * 获取签名
     */
    @GET("user/getapksha")
    fun getApkSHA(): Call<Sha1Model>

    /**
     * 获取dex的CRC
     */
    @GET("user/getdexcrc")
    fun getDexCRC(): Call<CrcModel>

    /**
     * 获取城市
     */
    @GET("fixedRoute/getRegionList")
    fun getCity(): Call<CityListModel>

    /**
     * 获取某个城市下面的地区
     */
    @FormUrlEncoded
    @POST("fixedRoute/getRegionList")
    fun getDistrict(@Field("p_id") id: String): Call<CityListModel>

    /**
     * 获取动态
     */
    @GET("message/getMessageList")
    fun queryMessage(): Call<BaseCallModel<List<NotificationModel>>>

    /**
     * 更新在线时长
     */
    @FormUrlEncoded
    @POST("balance/saveOnlineTime")
    fun updateTime(@Field("onlineTime") time: Int, @Field("pretype") orderFlag: Int): Call<BaseCallModel<Any>>

    /**
     * 更新当前司机所属的区域
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    fun updateArea(@Query("user_id") userId: String, @Field("provincename") province: String, @Field("cityname") city: String,
                   @Field("areaname") district: String): Call<BaseCallModel<Any>>

    /**
     * 绑定的区域
     */
    @FormUrlEncoded
    @POST("ccdriver/updateDriverRoute")
    fun bindLine(@Field("driver_id") userID: String, @Field("place_id") lineID: String): Call<okhttp3.ResponseBody>

    /**
     * 获取当前司机的订单
     */
    @FormUrlEncoded
    @POST("order/driverOrderList")
    fun getOutCityOrder(@Field("driver_id") userID: String, @Field("sign") sign: Int = 0): Call<OutCityOrderModel>
    /**
     * ======================================order================================
     * */
    /**
     * 是否绑定线路
     */
    @FormUrlEncoded
    @POST("fixedRoute/getFixedRouteList")
    fun isBindLine(@Field("driver_id") userID: String): Call<BindLineModel>

    /**
     * 是否为固定线路
     */
    @FormUrlEncoded
    @POST("fixedRoute/isFixedRoute")
    fun checkLineID(@Field("start_place") start: String, @Field("end_place") end: String): Call<LineModel>

    /**
     * 获取附近的订单
     */
    @FormUrlEncoded
    @POST("carInfo/getUserNear")
    fun getAroundOrder(@Field("city") city: String, @Field("area") district: String,
                       @Field("pointy") latitude: Double, @Field("pointx") longitude: Double,
                       @Field("pretype") orderType: Int, @Field("car_model") resident: Int? = null): Call<BaseCallModel<List<OrderModel>>>
    /**
     * 抢单
     */
    @FormUrlEncoded
    @POST("netsendsingle/robnetarrange")
    fun grabOrder(@Field("nid") orderId: String): Call<BaseCallModel<Any>>

    /**
     * 获取进行中的订单
     */
    @FormUrlEncoded
    @POST("netsendsingle/getnetlist")
    fun checkUnfinishedOrder(@Field("iffp") iffp: Int = 0, @Field("roleType") roleType: Int = 1): Call<BaseCallModel<List<OrderModel>>>

    /**
     * 获取司机订单，完成的
     */
    @FormUrlEncoded
    @POST("netsendsingle/getafternetlist")
    fun getFinishedNormalOrder(@Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int = 10, @Field("roleType") roleType: Int = 1, @Field("iffp") iffp: Int = 0): Call<BaseCallModel<List<OrderModel>>>

    /**
     * 获取自己司机对应的订单
     */
    @GET("netsendsingle/getOrder")
    fun queryMyOrder(): Call<BaseCallModel<ReceiveOrderModel>>

    /**
     * 获取某个订单的详情
     */
    @FormUrlEncoded
    @POST("netsendsingle/getnetarrange")
    fun queryOrderDetail(@Field("id") id: String): Call<SimpleOrderModel>

    /**
     * 获取某个订单的详情，新版
     */
    @FormUrlEncoded
    @POST("netsendsingle/getnetOrderDetailByid")
    fun queryOrderDetail(@Field("nid") id: String, @Field("roleType") type: Int): Call<BaseCallModel<OrderModel>>

    /**
     * 设置订单状态
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun confirmAboard(@Field("id") id: String, @Field("actual_start_point") point: String, @Field("status") status: Int = 4): Call<HandleOrderModel>

    /**
     * 设置订单状态
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun pickUpPassenger(@Field("id") id: String, @Field("status") status: Int = 3): Call<HandleOrderModel>

    /**
     * 设置取消订单状态
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun cancelOrder(@Field("id") id: String, @Field("status") status: Int = 2, @Field("type") type: Int = 1): Call<HandleOrderModel>

    /**
     * 设置到达出发地状态
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun arrivedStart(@Field("id") id: String, @Field("status") status: Int = 33): Call<HandleOrderModel>

    /**
     * 评价
     */
    @FormUrlEncoded
    @POST("evaluate/commit")
    fun evaluate(@Field("journeyId") id: String, @Field("starLevel") starNum: Int, @Field("impression") content: String,
                 @Field("evaluateLableId") evaluateLableId: String, @Field("evaluateLable") evaluateLable: String, @Field("role") role: Int = 1, @Field("journeyType") type: Int = 0): Call<okhttp3.ResponseBody>

    /**
     * 确认费用
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun confirmCost(@Field("id") id: String, @Field("ctrlCash") ctrlCash: Int, @Field("addType") addType: String,
                    @Field("add_fee") addFee: Float, @Field("status") status: Int = 5): Call<HandleOrderModel>

    /**
     * 已到达目的地
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun confirmReach(@Field("id") id: String, @Field("mileage") mileage: String, @Field("actual_end_point") point: String, @Field("status") status: Int = 42): Call<HandleOrderModel>

    /**
     * 线下支付
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun payByOffline(@Field("id") id: String, @Field("status") status: Int = 52, @Field("type") type: Int = 1): Call<HandleOrderModel>

    /**
     * 确认收款
     */
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun confirmReceipt(@Field("id") id: String, @Field("status") status: Int = 52): Call<HandleOrderModel>

    /**
     * 获取订单状态
     */
    @FormUrlEncoded
    @POST("netsendsingle/getNetStatus")
    fun queryOrderStatus(@Field("nid") orderId: String): Call<BaseCallModel<OrderStateModel>>

    /**
     * 获取默认标签
     */

    @FormUrlEncoded
    @POST("lable/getEvaluateLabel")
    fun getLabels(@Field("usertype") type: Int = 1): Call<LabelModel>

    /**
     * 反馈
     */
    @FormUrlEncoded
    @POST("feedback/setFeedBackDetail")
    fun feedback(@Field("content") content: String, @Field("address") address: String? = null, @Field("phone_type") model: String? = null): Call<okhttp3.ResponseBody>

    /**
     * 查询车牌信息
     */
    @FormUrlEncoded
    @POST("sweizhang/carPre")
    fun queryCarPre(@Field("hphm") hphm: String, @Field("isNer") isNer: Int, @Field("key") key: String = "YOUR_CAR_PRE_API_KEY"): Call<CarPreModel>

    /**
     * 获取优惠券
     */
    @GET("cs/getCarSeableList")
    fun queryCoupons(): Call<BaseCallModel<List<CouponModel>>>

    /**
     * 保存银行卡
     */
    @FormUrlEncoded
    @POST("bank/addCard")
    fun saveBankCard(@Field("name") name: String, @Field("num") num: String,
                     @Field("bank") bank: String, @Field("province") province: String? = null,
                     @Field("city") city: String? = null, @Field("area") area: String? = null): Call<BaseCallModel<String>>

    /**
     * 获取已经绑定了的银行卡
     */
    @GET("bank/selCard")
    fun queryBindBankCards(): Call<MyBankCardModel>

    /**
     * 获取充值的信息
     */
    @FormUrlEncoded
    @POST("advertisement/getEnsure")
    fun queryDeposit(@Field("city_name") city: String, @Field("area_name") district: String): Call<DepositModel>

    /**
     * 获取充值的详情的信息
     */
    @GET("advertisement/getEnsureDetail")
    fun queryDepositDetail(): Call<DepositDetailModel>

    /**
     * 获取用户可提现的金额
     */
    @FormUrlEncoded
    @POST("balance/getBalanceInfo")
    fun getAmountDetail(@Field("incomeType") type: Int = 2): Call<BaseCallModel<AmountDetailModel>>

    /**
     * 删除绑定的银行卡
     */
    @FormUrlEncoded
    @POST("bank/delCard")
    fun deleteBankCard(@Field("id") id: String): Call<BaseCallModel<String>>

    /*
    * 获取车辆品牌
    * */

    @FormUrlEncoded
    @POST("usedcar/brand")
    fun getCarBrand(@Field("vehicle") vehicle: String, @Field("key") key : String = "YOUR_USED_CAR_API_KEY"): Call<CarBrandModel>


    /*
    * 获取车型
    * */
    @FormUrlEncoded
    @POST("usedcar/series")
    fun getCarSeries(@Field("brand") id: String, @Field("key") key : String = "YOUR_USED_CAR_API_KEY"): Call<CarSeriesModel>


    /*
    * 按车型ID获取具体车款
    * */
    @FormUrlEncoded
    @POST("usedcar/car")
    fun getCarMode(@Field("series") id: String, @Field("key") key : String = "YOUR_USED_CAR_API_KEY"): Call<CarModeModel>


    /*
    * 获取省份/直辖市列表
    * */
        @FormUrlEncoded
    @POST("usedcar/province")
    fun getProvince(@Field("key") key : String = "YOUR_USED_CAR_API_KEY"): Call<ProvinceModel>

    /*
    * 根据省份查找市
    * */
    @FormUrlEncoded
    @POST("usedcar/city")
    fun getCity(@Field("province") id: String, @Field("key") key : String = "YOUR_USED_CAR_API_KEY"): Call<CityModel>


    /*
   * 银行卡查询
   * */
    @FormUrlEncoded
    @POST("bank/card/query")
    fun queryBankCardInfo(@Field("card") num: String, @Field("key") key : String = "YOUR_BANK_CARD_API_KEY"): Call<BankCardInfoModel>

    /**
     * 手机冲费查询，
     */
    @FormUrlEncoded
    @POST("ofpay/mobile/telquery")
    fun phoneCheck(@Field("phoneno") phone: String, @Field("cardnum") money: String, @Field("key") key : String = "YOUR_RECHARGE_API_KEY"): Call<RechargeModel>


    /**
     * 上传认证信息
     * */
    @FormUrlEncoded
    @POST("carInfo/authCarInfo")
    fun uploadAuthInfo(@Field("driverid") userId: String, @Field("authtype") registrationType: String,
                       @Field("reallyName") driverName: String, @Field("driverCardNum") idCard: String,
                       @Field("seable") vehicleBrand: String, @Field("carModel") carModel: String,
                       @Field("carColor") carColor: String, @Field("carNum") licensePlateNum: String,
                       @Field("seats_num") numberSeats: String, @Field("engineNum") vehicleIdentificationCode: String,
                       @Field("engineDisplace") engineDisplacement: String, @Field("smallAddress") driverAddress: String,
                       @Field("detailAddress") driverAddress2: String, @Field("driverMaritalStatus") maritalStatus: String,
                       @Field("driverEducation") educationalBackground: String, @Field("emergencyContact") emergencyContactPerson: String,
                       @Field("emergencyContactPhone") emergencyContactPersonTel: String, @Field("smallContactAddress") emergencyContactPersonAdr: String,
                       @Field("detailContactAddress") emergencyContactPersonAdr2: String, @Field("car_type") carType: String,
                       @Field("taxcompany") taxiCompany: String, @Field("flag") flag: Int = 1): Call<BaseCallModel<Any>>
    /**
     * 升级认证
     * */
    @FormUrlEncoded
    @POST("ccdriver/updateDriverType")
    fun upgradeAuthType(@Field("driver_id") id: String): Call<okhttp3.ResponseBody>

    /**
     * 汽车认证信息查询
     * */
    @GET("carInfo/getCarInfo")
    fun getAuthInfo(@Query("user_id") userId: String, @Query("secret_key") secretKey: String): Call<BaseCallModel<AuthInfoModel?>>

    /**
     * 更新上下线状态
     * @param onOrOff 上线或下线
     * @param point 当前所在点的经纬度
     * */
    @FormUrlEncoded
    @POST("carInfo/doLog")
    fun updateWorkState(@Field("logType") onOrOff: Int, @Field("point") point: String): Call<WorkModel>

    /**
     * 查询在线状态
     * */
    @GET("carInfo/getDriverOnlineStatus")
    fun checkRunningState(): Call<RunningStateModel>

    /**
     * 查询某点周围的终端
     * */
    @FormUrlEncoded
    @POST("track/terminal/aroundsearch")
    fun queryTraceOfAround(@Field("center") center: String, @Field("radius") radius: Int = 3000,
                           @Field("page") page: Int = 1, @Field("pagesize") pagesize: Int = 100,
                           @Field("key") key: String = "YOUR_TRACK_API_KEY",
                           @Field("sid") serviceId: Long = TrackManager.serviceId): Call<TraceModel>

    /**
     * 查询某区域内最近一小时有定位的终端
     * */
    @FormUrlEncoded
    @POST("track/terminal/districtsearch")
    fun queryTraceOfCity(@Field("keywords") keywords: String, @Field("page") page: Int = 1,
                         @Field("pagesize") pageSize: Int = 100, @Field("sortrule") sort: String = "lastloctime:desc",
                         @Field("filter") filter: String = "lastloctime>" + (System.currentTimeMillis() - 3600000),
                         @Field("key") key: String = "YOUR_TRACK_API_KEY",
                         @Field("sid") serviceId: Long = TrackManager.serviceId): Call<TraceModel>

    /**
     * 获取当日工作详情
     * */
    @GET("balance/getDriverDayMsg")
    fun getTodayWorkInfo(): Call<TodayWorkModel>

    /**
     * 获取司机基本信息
     * */
    @GET("carInfo/getDriverInfoById")
    fun getDriverInfo(): Call<DriverInfoModel>

    /**
     * 该接口用于上报司机的最后上报时间
     * */
    @GET("user/updateDriverLastReportTime")
    fun reportServer(): Call<BaseCallModel<Any>>

    /**
     * 根据当前手机号查询序列号是否匹配
     * */
    @GET("reg/serial")
    fun checkSerial(@Query("serial") num: String): Call<CheckSerialModel>

    /**
     * 获取支付金额
     */
    @GET("advertisement/getMarginRifference")
    fun queryPayAmount(): Call<PayAmountModel>

    /**
     * 代付款
     */
    @FormUrlEncoded
    @POST("transcity/driverPayForUser")
    fun behalfPay(@Field("order_id") id: String): Call<BaseCallModel<Any>>

    /**
     * 取消行程
     */
    @GET("transcity/cancelDriverRoute")
    fun cancelJourney(): Call<BaseCallModel<Any>>

    /**
     * 补充乘车费用
     */
    @FormUrlEncoded
    @POST("transcity/driverAddFee")
    fun confirmIntercityCost(@Field("order_id") id: String, @Field("add_fee") addFee: Float): Call<BaseCallModel<Any>>

    /**
     * 确定发班
     */
    @FormUrlEncoded
    @POST("transcity/driverDepart")
    fun confirmDepart(@Field("classId") classId: String): Call<BaseCallModel<Any>>

    /**
     * 到达站台
     */
    @FormUrlEncoded
    @POST("transcity/driverClickForArrive")
    fun confirmArrive(@Field("class_id") classId: String): Call<BaseCallModel<Any>>

    /**
     * 获取出发地和目的地
     */
    @GET("transcity/getTransCityRouteLists")
    fun getRoutes(): Call<BaseCallModel<List<RouteModel>>>

    /**
     * 上报限号状态
     * direction: 上报方向
     */
    @FormUrlEncoded
    @POST("transcity/driverReport")
    fun reportClass(@Field("route_id") routeId: String, @Field("direction") direction: Int): Call<BaseCallModel<Any>>

    /**
     * 获取车次
     */
    @GET("transcity/driverNowClass")
    fun queryMyClass(): Call<BaseCallModel<MyClassModel>>

    /**
     * 发布行程
     */
    @FormUrlEncoded
    @POST("transcity/choiceRouteLists")
    fun publishJourney(@Field("route_id") id: String, @Field("go_time") goTime: String,
                       @Field("seat_num") num: String, @Field("type") type: Int, @Field("order_route_id") routeId: String?): Call<BaseCallModel<Any>>

    /**
     * 获取我的行程
     */
    @GET("transcity/getRouteByDriverid")
    fun queryMyJourney(): Call<BaseCallModel<RouteModel>>

    /**
     * 获取我的路线
     */
    @GET("transcity/getDriverRoute")
    fun queryMyRoute(): Call<BaseCallModel<List<MyRouteModel>>>

    /**
     * 获取最近一个月的在线时长
     */
    @GET("balance/getdrivesOnlineTime")
    fun queryMonthOnlineTime(): Call<BaseCallModel<List<OnlineTimeModel>>>

    /**
     * 获取人脸认证的token
     */
    @FormUrlEncoded
    @POST("faceapi/getVerifyToken")
    fun getAliyunToken(@Field("city_name") city: String): Call<BaseCallModel<String>>

    /**
     * 获取广告的链接
     */
    @FormUrlEncoded
    @POST("advertisement/getAdvertisement")
    fun getAdInfo(@Field("city_name") city: String, @Field("area_name") district: String): Call<BaseCallModel<AdInfoModel>>

    /**
     * 提现申请
     */
    @FormUrlEncoded
    @POST("withdraw/apply")
    fun submit(@Field("reallyName") name: String, @Field("bankCardNum") num: String,
               @Field("bankInfo") bank: String, @Field("amount") money: String): Call<WithdrawModel>

    /**
     * 微信支付
     */
    @FormUrlEncoded
    @POST("driverWxPay")
    fun payByWechat(@Field("totalFee") totalFee: String?, @Field("netid") orderId: String?): Call<WechatPayModel>
}
