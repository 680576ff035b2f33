/*
 * Checks that TBSSdkManage refuses a core path that does not exist. Before install, no core
 * version is reported; install then sends only onError with ERR_INVALID_ARGUMENT, and no download,
 * install or progress event.
 */
package com.tencent.x5library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tencent.x5library.http.Error;
import com.tencent.x5library.http.callback.TbsInstallListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TBSSdkManageTest {

    @Test
    public void withoutACoreFileTheInstallReportsAnErrorAndNothingIsInstalled() {
        // Every callback appends to this one buffer, so the final text shows which events came and
        // in what order; any extra event would make it longer.
        StringBuilder events = new StringBuilder();
        // No file exists at this path, so isFile fails and install stops at its argument check.
        TBSSdkManage manage = new TBSSdkManage.Builder(RuntimeEnvironment.getApplication()).localPath("/no/such/tbs_core.tbs").build();
        manage.setTbsListener(new TbsInstallListener() {
            @Override
            public void onDownloadFinish(int errorCode) {
                events.append("download ").append(errorCode);
            }

            @Override
            public void onInstallFinish(int errorCode) {
                events.append("install ").append(errorCode);
            }

            @Override
            public void onProgress(int progress, int totalSize) {
                events.append("progress ").append(progress);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                events.append("error ").append(errorCode);
            }
        });
        // No core is installed in the test environment, so the SDK reports no version above zero.
        assertFalse(manage.isInstallSuccess());
        manage.install();
        assertEquals("error " + Error.ERR_INVALID_ARGUMENT, events.toString());
    }
}
