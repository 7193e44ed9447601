/*
 * Holds three separate ordinal-to-case tables, filled in one static block, for switches over push
 * message types, message categories and extra task statuses. Each array is sized to its enum's
 * constant count and indexed by ordinal, so the numbers stay valid if constants are reordered. The
 * case numbers do not follow declaration order: the five alarm types come first as 1 to 5, then
 * the task types.
 */
package com.evrario.extmse.driver.usercenter.message;

import com.evrario.extmse.driver.model.MessageType;
import com.evrario.extmse.driver.model.NewMsgExtExtraTaskStatus;
import com.evrario.extmse.driver.push.NewMessageType;

// Ordinal lookup tables for switches over NewMessageType, MessageType and NewMsgExtExtraTaskStatus.
public final class MessageTypeSwitch {
    /**
     * All 17 NewMessageType constants get a case number, so no ordinal reads 0; NEW_TASK, declared
     * first with ordinal 0, gets 6 in slot 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$push$NewMessageType = new int[NewMessageType.values().length];
    /**
     * Left unassigned here; the static block creates it before filling it.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$MessageType;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus;

    static {
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.GPS_SINGAL_LOSS.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.DEVICE_LOW_BATTERY.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.TEMPERATURE_ALARM.ordinal()] = 3;
        // FENCE_ALARM gets 4 and DELAY_ALARM 5, the reverse of their declaration order.
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.FENCE_ALARM.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.DELAY_ALARM.ordinal()] = 5;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.NEW_TASK.ordinal()] = 6;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.SPLIT_TASK.ordinal()] = 7;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.REASSIGN.ordinal()] = 8;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.HANDOVER.ordinal()] = 9;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.INFO_CHANGE.ordinal()] = 10;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.STATION_CHANGE.ordinal()] = 11;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.FINISH.ordinal()] = 12;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.DEPRECATE.ordinal()] = 13;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.TO_BE_SCANNED_TASK.ordinal()] = 14;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.COLLECT_TASK.ordinal()] = 15;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.SEND_TASK.ordinal()] = 16;
        $SwitchMap$com$sfic$extmse$driver$push$NewMessageType[NewMessageType.FEED_BACK.ordinal()] = 17;
        // Created here, before its entries below, because the field is a blank final assigned only
        // in this block.
        $SwitchMap$com$sfic$extmse$driver$model$MessageType = new int[MessageType.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$MessageType[MessageType.Waybill.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$MessageType[MessageType.CollectSendTask.ordinal()] = 2;
        // Only NotSent, Finished and HasSent get cases, 1 to 3; any other status slot keeps 0.
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus = new int[NewMsgExtExtraTaskStatus.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus[NewMsgExtExtraTaskStatus.NotSent.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus[NewMsgExtExtraTaskStatus.Finished.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus[NewMsgExtExtraTaskStatus.HasSent.ordinal()] = 3;
    }
}
