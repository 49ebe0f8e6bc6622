package com.vellatra.enterprise.data.local;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.*;

public class CompanyLocalDataSourceTest extends AppTest {

    @Test
    public void keepsOneCompanyUpdatesAndDeletesItAndStreamsEachChange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompanyLocalDataSource store = CompanyLocalDataSource.getInstance(context, SchedulerProvider.getInstance());
        assertFalse(store.hasData());
        assertEquals("", store.getUser(context).getMobile());
        TestSubscriber<Optional<Company>> all = store.getUsers().test();
        assertFalse(nth(all, 1).isPresent());

        Company first = loggedIn();
        assertEquals(first.getMobile(), nth(all, 2).get().getMobile());
        Company second = new Gson().fromJson(call("GetCompanyInfo", "action", "GetCompanyInfo",
                "mobile", registerCompany("secret1")).getJSONObject("Company")
                .put("scale", "20-99人").put("score", "4.8").toString(), Company.class);
        store.saveUser(second);
        assertEquals(second.getMobile(), nth(all, 3).get().getMobile());
        assertEquals(second.getMobile(), store.getUser(context).getMobile());
        assertEquals("20-99人", store.getUser(context).getScale());

        TestSubscriber<Optional<Company>> byId = store.getUser(second.getId()).test();
        assertEquals("星河科技", nth(byId, 1).get().getCompanyname());
        second.setCompanyname("云帆传媒");
        store.completeUser(second);
        assertEquals("云帆传媒", nth(all, 4).get().getCompanyname());
        assertEquals("云帆传媒", nth(byId, 2).get().getCompanyname());
        assertEquals("云帆传媒", store.getUser(context).getCompanyname());
        assertEquals("20-99人", nth(byId, 2).get().getScale());

        store.deleteUser(second.getId());
        assertFalse(nth(all, 5).isPresent());
        assertFalse(nth(byId, 3).isPresent());
        assertFalse(store.hasData());
        store.saveUser(first);
        assertTrue(store.hasData());
        store.deleteAllUsers();
        assertFalse(store.hasData());
        assertFalse(nth(all, 7).isPresent());
    }

    private static Optional<Company> nth(TestSubscriber<Optional<Company>> stream, int n) throws Exception {
        stream.awaitCount(n);
        stream.assertNoErrors();
        return stream.values().get(n - 1);
    }
}
