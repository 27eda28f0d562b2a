/*
 * Declares the app's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation, and each annotated path is resolved against the base URL that builds it, except
 * for methods taking an @Url argument, which take the whole address from the caller. Most methods
 * return Call, which sends nothing until execute or enqueue is called, and each Call can run only
 * once. The Deferred and Maybe methods need matching call adapter factories registered on that
 * Retrofit instance. Responses are parsed into the bean classes, or left raw as ResponseBody.
 */
package com.zalrabex.read.model.api

import com.zalrabex.read.model.bean.AppSwitch
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookDeleteBody
import com.zalrabex.read.model.bean.BookDetail
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.bean.BookList
import com.zalrabex.read.model.bean.BookStore
import com.zalrabex.read.model.bean.Category
import com.zalrabex.read.model.bean.HotSearch
import com.zalrabex.read.model.bean.PageMove
import com.zalrabex.read.model.bean.RegisterDevice
import com.zalrabex.read.model.bean.SplashAd
import com.zalrabex.read.model.bean.TabChannel
import com.zalrabex.reader.data.bean.BookNoteCount
import com.zalrabex.reader.data.bean.SyncCloudData

import io.reactivex.Maybe

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Des：网络请求详细api
 */
interface APIService {

    /**
     * The Call and Deferred variants hit the same ad path, so one can replace the other without
     * any server change; Retrofit URL-encodes the unit id before putting it into the path by
     * default.
     */
    @GET("ad/{unit_id}")
    fun getAdMsg(@Path("unit_id") unitId: String): Call<SplashAd>

    // 协程形式
    @GET("ad/{unit_id}")
    fun getAdMsgAsync(@Path("unit_id") unitId: String): Deferred<SplashAd>

    //上报广告弹窗已展示
    @GET("ads/{ad_id}/showed")
    fun reportAdDialogClose(@Path("ad_id") adId: String): Deferred<ResponseBody>

    //获取更多书籍列表
    @GET
    fun getBookMoreList(@Url url: String, @Query("offset") offset: Int,
                        @Query("limit") limit: Int): Call<BookList>

    //收藏图书
    @FormUrlEncoded
    @POST("books/favs")
    fun addFavBook(@Field("bid") book_id: String): Call<ResponseBody>

    //取消收藏图书
    @HTTP(method = "DELETE", path = "books/favs", hasBody = true)
    fun deleteFavBook(@Body body: BookDeleteBody): Call<ResponseBody>

    //所有收藏图书
    @GET("books/favs")
    fun getAllFavBooks(): Call<SyncCloudData>

    /**
     * Each map entry becomes its own form field, so a map holding "k" to "1" sends the body "k=1";
     * Retrofit rejects a null key or value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("books/{bid}/rank")
    fun countDowload(@Path("bid") bid: String, @FieldMap fields: Map<String, String>): Call<ResponseBody>

    //书城推荐页
    @GET("pages/app_bookstore/{page_id}")
    fun getBookStoreDataCall(@Path("page_id") pageId: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<List<BookStore>>

    //获取搜索结果
    @GET("books/search/{bname}")
    fun getSearchResult(@Path("bname") query: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<List<BookInfo>>

    //获取书城Tab信息
    @GET("pages/app_bookstore_tabs")
    fun getBookStoreTab(): Call<List<TabChannel>>

    /**
     * Paging is passed as query parameters, so a page id "p1" with offset 20 and limit 10 requests
     * new_pages/p1?offset=20&limit=10.
     */
    @GET("new_pages/{page_id}")
    fun getBookStorePageCall(@Path("page_id") pageId: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<PageMove>

    //获取书城分类信息
    @GET("categories")
    fun getCategoriesCallable(): Call<List<Category>>

    //获取Category书列表
    @GET("category/books")
    fun getCallCategoryBooks(@QueryMap query: Map<String, String>, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<List<BookInfo>>

    //获取热搜书籍
    @GET("books/hotsearch")
    fun getHotSearch(): Call<HotSearch>

    //最新上库图书
    @GET("books/newcomers")
    fun getNewCommerBook(): Call<List<BookInfo>>

    //热门好书推荐
    @GET("books/hot_recomment/{bid}")
    fun getHotBooks(@Path("bid") bid: String): Call<List<BookInfo>>

    /**
     * Both ids go into the query string, so the book id "b1" and chapter id "c2" request
     * get_chapter_note?bid=b1&cid=c2.
     */
    @GET("get_chapter_note")
    fun getChapterNote(@Query("bid") bid: String, @Query("cid") cid: String): Call<List<BookNoteCount>>

    /**
     * The returned body is parsed into AppSwitch, so a renamed or removed JSON key there must be
     * matched in that data class.
     */
    @GET("switch/app")
    fun getSwitchApp(): Call<AppSwitch>

    //根据books的集合更新收藏数据
    @POST("books/favs/sync")
    @FormUrlEncoded
    fun getBookUpdateNotices(@Field("data") data: String): Call<SyncCloudData>

    //获取书的目录列表
    @GET("books/{book_id}/chapters")
    fun getBookCatalog(@Path("book_id") book_id: String): Call<List<BookChapter>>

    //书的具体详情
    @GET("books/{book_id}/detail")
    fun getBookDetail(@Path("book_id") book_id: String): Call<BookDetail>

    //书的具体详情
    @GET("books/{book_id}/detail")
    fun getBookDetailAsync(@Path("book_id") book_id: String): Deferred<BookDetail>

    //上传推送token，注册设备
    @FormUrlEncoded
    @POST("app/devices")
    fun registerDevice(@Field("umeng_token") umeng_token: String): Call<RegisterDevice>

    //获取内容 getchapter
    @GET
    fun getChapterContent(@Url url: String): Maybe<ResponseBody>
}
