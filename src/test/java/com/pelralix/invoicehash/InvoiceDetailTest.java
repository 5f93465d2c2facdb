/*
 * Issues a two-line goods invoice directly through the API, claims it, then opens it from the
 * query list and checks the detail screen's fields and goods rows. The request body is built by
 * hand with billDetails lines and sent through the app's Api client, and the data field of the
 * answer is the QR content that claim uses.
 */
package com.pelralix.invoicehash;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.invoice.InvoiceDetailActivity;
import com.pelralix.invoicehash.activity.invoice.InvoiceInquireActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** Job 9: a row of the query list opens the invoice's fields and its goods lines. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailTest {

    @Test
    public void rowOpensTheInvoiceWithItsGoodsLines() {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        Map<String, Object> body = new HashMap<>();
        body.put("companyCode", SPUtils.getInstance().getString("companyCode"));
        body.put("endTime", "2099-01-01 00:00:00");
        body.put("goodsNum", "1");
        // 250.00 is the sum of the two lines before tax, 100.00 + 150.00.
        body.put("goodsPrice", "250.00");
        JSONArray lines = new JSONArray();
        // The rates here are given as whole percents, "13" and "6", not as fractions.
        lines.add(new JSONObject().fluentPut("goodsName", "办公用品").fluentPut("goodsNum", "2")
                .fluentPut("goodsPrice", "50.00").fluentPut("taxRate", "13"));
        lines.add(new JSONObject().fluentPut("goodsName", "技术服务费").fluentPut("goodsNum", "1")
                .fluentPut("goodsPrice", "150.00").fluentPut("taxRate", "6"));
        body.put("billDetails", lines);
        // blockingFirst waits for the response on the test thread.
        String qr = JSON.parseObject(RxHttpUtils.createApi(Api.class).getGoodsListQrCode(body).blockingFirst()).getString("data");
        JSONObject issued = claim(qr, "丙公司");

        click(main, R.id.selectLinear);
        InvoiceInquireActivity query = next(main, InvoiceInquireActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_inquire);
        // Only this invoice exists, so the list shows one row.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        InvoiceDetailActivity detail = next(query, InvoiceDetailActivity.class);
        RecyclerView goods = detail.findViewById(R.id.rv_detail_goods);
        waitFor(() -> goods.getChildCount() == 2);

        assertEquals("丙公司", text(detail, R.id.atv_detail_buyer));
        assertEquals("电子发票", text(detail, R.id.atv_detail_type));
        assertEquals(issued.getString("oldBillNum"), text(detail, R.id.atv_detail_number));
        assertEquals(issued.getString("creatDate"), text(detail, R.id.atv_detail_date));
        // The total with tax is 113.00 + 159.00 = 272.00.
        assertEquals("272.00", text(detail, R.id.atv_detail_amount));
        assertEquals("开票成功", text(detail, R.id.atv_detail_result));
        // name, amount, quantity, amount with tax
        assertEquals("办公用品\n100.00\n2\n113.00\n", screenText(goods.getChildAt(0)));
        // The first row is 2 × 50.00 = 100.00, which is 113.00 with 13% added; this row is 150.00,
        // which is 159.00 with 6% added.
        assertEquals("技术服务费\n150.00\n1\n159.00\n", screenText(goods.getChildAt(1)));
    }
}
