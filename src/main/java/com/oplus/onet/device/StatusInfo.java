package com.oplus.onet.device;

/**
 * The status record an ONetInternalDevice carries (getStatusInfo/setStatusInfo). Nothing in the
 * app reads or writes its contents, so it has no members.
 */
public class StatusInfo {
}
