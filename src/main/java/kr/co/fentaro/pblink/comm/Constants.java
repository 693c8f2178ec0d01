/*
 * Request codes, plus the enums that Connector and Interpreter use to pick the transport, protocol
 * and command and to report connection state.
 */
package kr.co.fentaro.pblink.comm;

public interface Constants {
    int REQUEST_CONNECT_DEVICE = 1;
    int REQUEST_ENABLE_BT = 2;
    int RC_BARCODE_CAPTURE = 9001;

    enum COMM_STATE {
        NONE,
        CONNECTED,
        DISCONNECTED
    }

    enum COMM_TYPE {
        NONE,
        BLUETOOTH_SPP,
        BLUETOOTH_LE,
        TCP
    }

    enum PROTOCOL_TYPE {
        NONE,
        PB
    }

    enum COMMAND_TYPE {
        GET_WEIGHT, // 무게 요청
        GET_BATTERY_STATUS_INFO, // 배터리 정보 요청
        SET_ZERO, // 0점 설정
        SET_TARE // 용기 무게 설정
    }
}
