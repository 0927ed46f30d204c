/*
 * Gathers app-wide constants: sentinel defaults, photo request codes, a few writable static flags,
 * local storage paths and the server endpoint URLs. Each endpoint is the base address in top
 * followed by a path. Java initializes these static fields in declaration order when the class
 * first loads, so each URL is fixed from whatever top held at that moment. Reassigning top later
 * leaves every URL already built unchanged.
 */
package com.alsatix.properties;

import android.os.Environment;

public class Constant {	
	/**
	 * NULL_STRING is the four-letter text "null", which is not a null reference and never equals
	 * one.
	 */
	public static final boolean DEFAULT_BOOL = false;
    public static final int NEGATIVE_ONE = -1;
    public static final int ZERO_INT = 0;
    public static final String EMPTY_STRING = "";
    public static final String NULL_STRING = "null";
 
    /**
     * Camera is 1, gallery 2 and crop 3, so a result handler can tell which request returned.
     */
    public static final int PHOTO_REQUEST_GALLERY    = 2;        // 从相册中选择
    
    public static final int PHOTO_REQUEST_CAMERA     = 1;        // 从相机中拍照

    public static final int PHOTO_REQUEST_CUT        = 3;        // 大图的截切
    
    /**
     * ISITEMSCROLL, PAGENUMHOW and toggle are non-final, so any code can overwrite them and
     * readers see the last write. PAGENUMHOW is a boxed Integer, so if it is set to null, unboxing
     * it to an int throws NullPointerException.
     */
    public static	boolean ISITEMSCROLL = false;
    
    public static	Integer PAGENUMHOW = 0;
    
    public static	boolean toggle=false;
    
    
    public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
    public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    /**
     * Read once at class load. For a storage directory of /storage/emulated/0 this gives
     * /storage/emulated/0/.yanyuan, and TMP_PATH below becomes /storage/emulated/0/.yanyuan/tmp.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/" + ".yanyuan";

    public static final String TMP_PATH = ROOT_PATH + "/tmp";
    
    /**
     * The system property ddj.api overrides the default base. The value must end in a slash, since
     * every path below is appended with no separator: base plus "regUser/login.htm?" gives
     * .../ddj_api/regUser/login.htm?.
     */
    public static String top = System.getProperty("ddj.api", "http://203.0.113.10:80/ddj_api/");
    
    
    /**
     * Same path as Type and Around, but it already carries the access id, classType=1 and a
     * trailing sign=, so the caller appends only the sign value. The id here is a literal copy and
     * does not follow AccessId.
     */
    public static String Bianming=top+"shop/findShopTypeList.htm?accessId=YOUR_ACCESS_ID&classType=1&sign=";
    
    /**
     * Most endpoints end in '?', so the caller appends its query parameters directly. Those
     * without one, such as FinishZhuce, upDateHead, Repair and the comment URLs, have no query
     * marker of their own.
     */
    public static String Login=top+"regUser/login.htm?";
    
    public static String AccessId="YOUR_ACCESS_ID";
    
    public static String GetCode=top+"regUser/createRegCode.htm?";
   
    public static String GetUpdatekey=top+"regUser/createChangePwdCode.htm?";
    
    public static String GetfINDkey=top+"regUser/createFindPwdCode.htm?";
    
    
    public static String GetCity=top+"params/findAllCity.htm?";
   
    public static String  Type=top+"shop/findShopTypeList.htm?";
    
    public static String  Loupan=top+"params/findCellListByCity.htm?";
    
    public static String  DongHao=top+"params/findBuildingInfoAll.htm?";
    
    public static String  RoomNum=top+"params/findHouseNumberAll.htm?";
   
    public static String  FinishZhuce=top+"regUser/regUser.htm";
    
    public static String  Updateroom=top+"regUser/changeUserHouse.htm?";
   
    public static String  MyPublish=top+"topic/findRegUserTopicType.htm?";
    
    public static String  MyCollect=top+"topic/findUserCollectionTopic.htm?";
    
    public static String  upDateHead=top+"regUser/changeUserPhoto.htm";
    
    public static String  MyJifen=top+"integral/findIntegralLogByPage.htm?";
    
    public static String  UpdateKEY=top+"regUser/modiUserPwd.htm?";
    
    public static String  FindPassword=top+"regUser/findPassword.htm?";
   
    public static String  UpdateNick=top+"regUser/modiUserNick.htm";
    
    public static String  Publish_tiezi=top+"topic/addTopicInfo.htm";
    
    /**
     * Holds the same URL as LinLi further down; each is built separately from top.
     */
    public static String  Publish_Thrid=top+"topic/findTopicInfoByPageForApp.htm?";
    
    public static String  Around=top+"shop/findShopTypeList.htm?";
    
    public static String  YOUxiAOredback=top+"redPackage/findRedpackageRuleOnTime.htm?";
   
    public static String  Qianghongbao=top+"redPackage/addUserRedpackage.htm?";
   
    public static String  ListYhq=top+"coupon/findCouponInfoByUserId.htm?";
    
    public static String  WLqYhq=top+"coupon/findCouponInfoByPage.htm?";
    
    public static String  DangeYHq=top+"coupon/findCouponInfoById.htm?";
    
    public static String  Getcoupon=top+"coupon/receivingCoupon.htm?";
    
    /**
     * The coupon, groupBuy and shop areas each have their own addCancelInHeart path, so these
     * three fields are not interchangeable.
     */
    public static String  couponDashang=top+"coupon/addCancelInHeart.htm?";
    
    public static String  couponuse=top+"coupon/useCoupon.htm?";
   
    public static String  couponpinglun=top+"coupon/addCouponComment.htm";
    
    public static String  GroupBuy=top+"groupBuy/findGroupBuyingInfoByPage.htm?";
    
    public static String  GroupMessage=top+"groupBuy/findGroupBuyingById.htm?";
    
    
    public static String  GroupDasahng=top+"groupBuy/addCancelInHeart.htm?";
    
    public static String  Grouppinglun=top+"groupBuy/addGroupComment.htm";
    
    public static String  JoinGroup=top+"groupBuy/joinAndCancelGroupBuying.htm?";
    
    public static String  JoinEDGroup=top+"groupBuy/findGroupBuyingInfoByUserId.htm?";
   
    public static String  PageNotice=top+"push/findPushInfoByPage.htm?";
    
    public static String  NoticeMessage=top+"app/pushDetail.htm?";
   
    public static String  Kuaidi=top+"express/findExpressInfoByPage.htm?";
    
    public static String  BianMingMssaase=top+"shop/findShopInfoByPage.htm?";
    
    public static String  ShopMesage=top+"shop/findShopInfoById.htm?";
    
 
    
    
    public static String  LinLi=top+"topic/findTopicInfoByPageForApp.htm?";
    
    public static String  SearchZhangdan=top+"bill/findBillDetailsByPage.htm?";
   
    public static String  ZfB=top+"payment/createAlipayParams.htm?";
 
    public static String  Repair=top+"repair/addRepairWork.htm";
    
    public static String  Repairpage=top+"repair/findRepairWorkByPage.htm?";
   
    public static String  MyrepaireMessage=top+"repair/findRepairWorkDetail.htm?";
    
    public static String  ListRedPag=top+"redPackage/findRhUserRedpackageByUserId.htm?";
    
    public static String  LinliDashang=top+"topic/addTopicHeart.htm?";
   
    public static String  LinliCanDashang=top+"topic/delTopicHeart.htm?";
   
    public static String  Linlipinglun=top+"topic/addTopicReply.htm";
    
    public static String  Tixian=top+"redPackage/setRhUserRedpackageStateInitiation.htm?";
    
    public static String  Guanggao=top+"ad/findAdInfoList.htm?";
    
    public static String  ChouJiang=top+"app/lottery.htm?";
   
    public static String  QianDao=top+"integral/signin.htm?";
    
    public static String  DSshop=top+"shop/addCancelInHeart.htm?";
    
    public static String  Pinglun=top+"shop/addShopComment.htm";
    				
    /**
     * Paired with CannelCollect and Collect below; the three paths differ only in their find, del
     * or add prefix.
     */
    public static String  Iscollect=top+"topic/findTopicCollection.htm?";
    
    public static String  CannelCollect=top+"topic/delTopicCollection.htm?";
    
    public static String  Collect=top+"topic/addTopicCollection.htm?";

    public static String  JoinCallTOGETHER=top+"topic/joinAndCancelTopic.htm?";
    
    public static String  Join_people=top+"topic/findRhTopicUserPageByTopicId.htm?";
    
    public static String  About=top+"app/about.htm?";
    
    public static String  User_xieyi=top+"app/userAgreement.htm?";
    
    public static String  Yinsi=top+"app/privacyClause.htm?";
   
    public static String  Userganwu=top+"suit/addAfterFell.htm";
    
    public static String  Verson=top+"sysUpdate/findSysUpdate.htm?";
    
    public static String  Update_soce=top+"repair/modiRepairWorkOver.htm";
    
    }
