/*
 * Declares a paged request for package records filtered by a completion-time range, whose result
 * is a MotherResultModel wrapping PackRecordModel. Param holds the two time bounds, the page size
 * and the page number, all fixed at construction, and names the path the request targets.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class PackRecordTask extends BaseHttpRequest<PackRecordTask.Param, MotherResultModel<PackRecordModel>> {

    public static final class Param extends BaseRequestData {
        private final String complete_time_start;
        private final String complete_time_end;
        /**
         * Page size and page number are plain ints taken as given, with no range checks here; the
         * time bounds stay unparsed strings.
         */
        private final int perpage;
        private final int page;

        public Param(String complete_time_start, String complete_time_end, int perpage, int page) {
            this.complete_time_start = complete_time_start;
            this.complete_time_end = complete_time_end;
            this.perpage = perpage;
            this.page = page;
        }

        public final String getComplete_time_end() {
            return this.complete_time_end;
        }

        public final String getComplete_time_start() {
            return this.complete_time_start;
        }

        public final int getPage() {
            return this.page;
        }

        @Override
        public String getPath() {
            return "/driver/notaskpackagerecord";
        }

        public final int getPerpage() {
            return this.perpage;
        }
    }
}
