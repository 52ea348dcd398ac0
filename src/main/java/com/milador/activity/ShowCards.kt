/*
 * Shows the payment cards that a server returns for the organization key stored in the session,
 * and deletes a card when deleteCard is called through CardDeleteCallback. onCreate sets up the
 * toolbar and the add-card button, then calls getPayuLatamCard. A successful load puts the
 * returned list into cardDetailBean.cardLists and builds a CardListAdapter over that same list
 * object. A successful delete removes the row from that shared list and notifies the adapter.
 * Coming back from AddCard with code 9 in both the request and the result clears the list and
 * loads it again.
 */
package com.milador.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import com.milador.R
import com.milador.adapter.CardListAdapter
import com.milador.bean.CardDetailBean
import com.milador.bean.ResponseBean
import com.milador.callback.CardDeleteCallback
import com.milador.retro.RetroController
import com.milador.util.App
import com.milador.util.HttpStatus
import com.milador.util.SessionManager
import com.milador.util.Utils
import kotlinx.android.synthetic.main.activity_show_cards.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ShowCards : AppCompatActivity(), CardDeleteCallback, HttpStatus {

    /**
     * The activity itself, exposed as a lazy property so that callbacks and helpers can take it
     * wherever a Context or a ShowCards is needed.
     */
    private val context: ShowCards by lazy { this@ShowCards }
    private val utils: Utils by lazy { Utils(context) }
    private val constant by lazy { App.getApp().constant }
    private val sessionManager: SessionManager by lazy { App.getApp().sessionManager }
    /**
     * Holds the list that the adapter displays, and the other methods read it. A load replaces its
     * cardLists, a delete removes from it, and onActivityResult sets it to null.
     */
    private var cardDetailBean: CardDetailBean =
        CardDetailBean()
    /**
     * Only the latest delete request is kept here, so that onBackPressed can cancel it.
     */
    private var deleteCardCall: Call<ResponseBean>? = null
    private lateinit var cardListAdapter: CardListAdapter

    private fun setToolbar() {
        tvTitle.text = resources.getString(R.string.title_payment)
        imgLeft.setImageResource(R.drawable.back_icon)
        imgLeft.setOnClickListener { onBackPressed() }
    }

    /**
     * Wraps the base context with the app's locale so that the strings below are resolved in the
     * chosen language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(App.getApp().setLocale(newBase))
    }

    /**
     * The position must be a valid index into cardLists when this runs. If it is not, the outer
     * catch prints the exception and no request is sent.
     */
    fun deletePayuLatamCard(position: Int) {
        try {
            utils.showUnCancellableGifProgressDialog(
                this,
                null,
                getString(R.string.lbl_deleting)
            )
            val map = HashMap<String, String>()
            map[constant.KEY_CARD_ID] = cardDetailBean.cardLists[position].card_id.trim()
            map[constant.KEY_USER_ORGANIZATION_KEY] = sessionManager.getStringDetail(
                constant.KEY_ORGANIZATION
            ).trim()
            // KEY_IS_LAST is set to "1" only when this delete would leave no cards, for example a
            // list of size 1 with position 0. Otherwise the key is left out of the request.
            if (cardDetailBean.cardLists.size == 1) {
                map[constant.KEY_IS_LAST] = "1"
            }
            deleteCardCall = RetroController.getRetroWS(this).deleteCardPayULatam(map)
            deleteCardCall!!.enqueue(object : Callback<ResponseBean> {

                override fun onFailure(call: Call<ResponseBean>, t: Throwable) {
                    utils.hideGifProgressDialog()
                    if (utils.checkCause(t)) {
                        // The retry deletes the same position and shows the progress dialog
                        // again.
                        deletePayuLatamCard(position)
                    }
                }

                override fun onResponse(
                    call: Call<ResponseBean>,
                    response: Response<ResponseBean>?
                ) {
                    utils.hideGifProgressDialog()
                    if (response!!.code() == 200) {
                        if (response.body() == null) return
                        if (response.body()!!.responseStatus == "1") {
                            // Removes the entry at the position captured when the request was
                            // sent. The adapter shares this list, so notifying it is enough to
                            // redraw without building a new adapter.
                            cardDetailBean.cardLists.removeAt(position)
                            cardListAdapter.notifyDataSetChanged()
                            // With an empty list the back icon is hidden and the no-card text is
                            // shown, and onBackPressed will then ignore presses.
                            if (cardDetailBean.cardLists.size <= 0) {
                                tvNocard.visibility = View.VISIBLE
                                imgLeft.visibility = View.GONE
                            } else {
                                imgLeft.visibility = View.VISIBLE
                            }
                        } else if (response.body()!!.responseStatus == "3" ||
                            response.body()!!.responseStatus == "4") {
                            // Status "3" or "4" sets KEY_LOGIN to 0 before the server message is
                            // shown through setAlertMessage.
                            sessionManager.setIntDetail(constant.KEY_LOGIN, 0)
                            utils.setAlertMessage(response.body()!!.message, context)

                        } else if (response.body()!!.responseStatus == "12") {
                            utils.showOk(response.body()!!.message)
                            // clear the stored organization for this status
                            sessionManager.setStringDetail(constant.KEY_ORGANIZATION, "")

                        } else {
                            utils.showOk(response.body()!!.message)
                        }
                    } else if (response.code() == 401) {
                        utils.setAlertMessage(response.message(), context)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun deleteCard(position: Int) {
        deletePayuLatamCard(position)
    }

    /**
     * isShowProgress only decides whether llProgress is made visible first. Retries pass false
     * because the overlay is still showing from the first attempt.
     */
    private fun getPayuLatamCard(isShowProgress: Boolean) {

        if (isShowProgress) {
            try {
                val llProgress = findViewById<View>(R.id.llProgress) as LinearLayout
                llProgress.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        val map = HashMap<String, String>()
        map[constant.KEY_USER_ORGANIZATION_KEY] = sessionManager.getStringDetail(
            constant.KEY_ORGANIZATION
        )
            .trim()
        RetroController.getRetroWS(context).getCardListPayULatam(map)
            .enqueue(object : Callback<CardDetailBean> {
                override fun onResponse(
                    call: Call<CardDetailBean>, response: Response<CardDetailBean>?
                ) {
                    llProgress.visibility = View.GONE
                    if (response!!.code() == 200) {
                        if (response.body() == null) return

                        if (response.body()!!.responseStatus == "1") {
                            // A non-empty list replaces cardLists, and a new adapter is made over
                            // that same list object so that later deletes change what it shows.
                            if (response.body()!!.cardLists.size > 0) {
                                imgLeft.visibility = View.VISIBLE
                                tvNocard.visibility = View.GONE
                                if (response.body()!!.cardLists != null && response.body()!!.cardLists.size > 0) {
                                    cardDetailBean.cardLists = response.body()!!.cardLists
                                    cardListAdapter = CardListAdapter(
                                        context,
                                        cardDetailBean.cardLists
                                    )
                                    listCard.adapter = cardListAdapter

                                }
                            } else {
                                imgLeft.visibility = View.GONE
                                tvNocard.visibility = View.VISIBLE
                                val newIntent = Intent(context, AddCard::class.java)
                                newIntent.putExtra(
                                    constant.INTENT_EXTRA, ShowCards::class.java
                                        .simpleName
                                )
                                startActivityForResult(newIntent, 9)
                            }

                        } else if (response.body()!!.responseStatus == "3" ||
                            response.body()!!.responseStatus == "4"
                        ) {
                            sessionManager.setIntDetail(constant.KEY_LOGIN, 0)
                            utils.setAlertMessage(response.body()!!.message, context)

                        } else {
                            // Skips the dialog when the activity is already finishing, because the
                            // response can arrive after the user has left.
                            if (!isFinishing) {
                                utils.showOk(response.body()!!.message)
                            }
                        }
                    } else if (response.code() == 401) {
                        utils.setAlertMessage(response.message(), context)
                    }
                }

                override fun onFailure(
                    call: Call<CardDetailBean>,
                    t: Throwable
                ) {
                    // When checkCause accepts the failure, the same request is sent again and the
                    // progress overlay stays visible. Otherwise the overlay is hidden and nothing
                    // is shown.
                    if (utils.checkCause(t)) {
                        getPayuLatamCard(false)
                    } else {
                        llProgress.visibility = View.GONE
                    }
                }
            })

    }

    /**
     * A reload happens only when both requestCode and resultCode equal 9. The list is set to null
     * and the adapter is detached before fetching, so the old rows are not shown while the new
     * list is loading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9 && resultCode == 9) {
            cardDetailBean.cardLists = null
            listCard.adapter = null
            getPayuLatamCard(true)
        }
    }

    /**
     * Any pending delete is cancelled. The back press is passed on only when cardLists is non-null
     * and non-empty, so it is ignored while loading after a reset or when there are no cards.
     */
    override fun onBackPressed() {
        deleteCardCall?.cancel()
        if (cardDetailBean.cardLists != null && cardDetailBean.cardLists.size > 0)
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_cards)

        setToolbar()
        // Opens AddCard with the same extra and request code 9 as the empty-list path, so that a
        // result of 9 triggers the reload in onActivityResult.
        tvAddCard.setOnClickListener {
            val newIntent = Intent(context, AddCard::class.java)
            newIntent.putExtra(
                constant.INTENT_EXTRA, ShowCards::class.java
                    .simpleName
            )
            startActivityForResult(newIntent, 9)
        }

        getPayuLatamCard(true)
    }

}
