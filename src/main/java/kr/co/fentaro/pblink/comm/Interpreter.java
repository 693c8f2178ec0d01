/*
 * Base for protocol interpreters. Connector calls makePacket to encode a command, and calls
 * recvPacket with each raw chunk and the last sent command. Subclasses can collect partial chunks
 * in mRecvBuffer and report decoded results through OnDataInterpreted, which passes them to the
 * listener when one is set.
 */
package kr.co.fentaro.pblink.comm;

import java.io.ByteArrayOutputStream;

public abstract class Interpreter {
    protected Constants.PROTOCOL_TYPE mProtocolType;
    protected ByteArrayOutputStream mRecvBuffer = new ByteArrayOutputStream();

    public interface DataInterpretedListener {
        void onDataInterpreted(Object object);
    }

    private DataInterpretedListener mDataInterpretedListener;

    public void setOnDataInterpretedListener(DataInterpretedListener listener) {
        mDataInterpretedListener = listener;
    }

    protected void OnDataInterpreted(Object object) {
        if (mDataInterpretedListener != null) {
            mDataInterpretedListener.onDataInterpreted(object);
        }
    }

    public void setProtocolType(Constants.PROTOCOL_TYPE protocolType) {
        mProtocolType = protocolType;
    }

    public abstract byte[] makePacket(Constants.COMMAND_TYPE commandType, Object object);
    public abstract void recvPacket(byte[] buffer, Constants.COMMAND_TYPE commandType);
}
