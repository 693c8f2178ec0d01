/*
 * Builds command frames for a scale and parses its replies, using an STX, count, data, XOR
 * checksum, ETX layout. A frame may arrive split across several recvPacket calls, so bytes collect
 * in the inherited mRecvBuffer until an ETX arrives. The frame's length is then checked, and
 * weight (RW) and battery (RP) replies become Weight and Battery objects handed to
 * OnDataInterpreted. makePacket builds the matching two-letter request frames.
 */
package kr.co.fentaro.pblink.comm.interpreters;

import android.util.Log;

import java.io.ByteArrayOutputStream;

import kr.co.fentaro.pblink.comm.Constants;
import kr.co.fentaro.pblink.comm.Interpreter;
import kr.co.fentaro.pblink.comm.entity.Battery;
import kr.co.fentaro.pblink.comm.entity.Weight;

public class PB extends Interpreter
{

    @Override
    public void recvPacket(byte[] buffer, Constants.COMMAND_TYPE commandType)
    {
        for (int i = 0; i < buffer.length; i++)
        {

            // Bytes are dropped while the buffer is empty and the byte is not STX, so noise
            // between frames is skipped and every gathered frame starts with 0x02.
            if ((mRecvBuffer.size() == 0 && buffer[i] != 0x02) == false) // STX
            {
                mRecvBuffer.write(buffer[i]);

                // A 0x03 ends the frame only once the gathered bytes reach the length its count
                // gives, so a count or checksum byte of 0x03 is kept as data.
                if (buffer[i] == 0x03 && mRecvBuffer.size() >= mRecvBuffer.toByteArray()[1] + 4) // ETX
                {
                    byte[] currentBuffer = mRecvBuffer.toByteArray();
                    // The second byte is the count of data bytes between the count and the
                    // checksum.
                    int dataSize = currentBuffer[1];

                    // A full frame is STX, count, data, checksum and ETX, so 11 data bytes make 15
                    // bytes; on a mismatch the gathered bytes are simply discarded below.
                    if (mRecvBuffer.size() == dataSize + 4) // check length
                    {
                        // STX COUNT DATA CHECKSUM ETX로 구분된 패킷중 dataSize 정보를 제외하고
                        byte[] data = mRecvBuffer.toByteArray();

                        // fewer than two data bytes (such as a single NAK byte) carry no command
                        if (dataSize >= 2)
                        {
                            // Decodes only the data bytes, skipping STX and count, with the
                            // platform default charset.
                            String value = new String(data, 2, dataSize);

                            Log.d("PB.JAVA", value);

                            String weight;
                            boolean isStabled;
                            Weight weightObj;
                            Battery batteryObj;

                            switch (value.substring(0, 2))
                            {
                                case "RW":
                                    if (value.length() < 4)
                                        break;

                                    // Character 3 marks the reading: S is stable and U unstable,
                                    // while any other letter yields dashes and an unstable
                                    // reading.
                                    String type = value.substring(3, 4);

                                    if (type.equals("S") || type.equals("U"))
                                    {
                                        if (value.length() < 11)
                                            break;

                                        // Takes the seven characters from index 4 and removes
                                        // spaces, so " 12.345" becomes "12.345".
                                        weight = value.substring(4, 11).replace(" ", "");
                                        isStabled = type.equals("S");
                                    }
                                    else
                                    {
                                        weight = "-------";
                                        isStabled = false;
                                    }

                                    weightObj = new Weight();
                                    weightObj.setStabled(isStabled);
                                    weightObj.setWeight(weight);
                                    OnDataInterpreted(weightObj);

                                    break;

                                case "RP":
                                    if (value.length() < 9)
                                        break;

                                    // The level sits in characters 6 to 8 and the type in 3 to 4;
                                    // " 85" trims to 85, and a level that fails to parse drops the
                                    // reply.
                                    String batteryLevelString = value.substring(6, 9);
                                    batteryLevelString = batteryLevelString.trim();

                                    String batteryType = value.substring(3, 5);

                                    int batteryLevel;
                                    try
                                    {
                                        batteryLevel = Integer.parseInt(batteryLevelString);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        break;
                                    }

                                    batteryObj = new Battery();
                                    batteryObj.setBatteryLevel(batteryLevel);
                                    batteryObj.setBatteryType(batteryType);
                                    OnDataInterpreted(batteryObj);

                                    break;
                            }
                        }
                    }

                    // Runs after every ETX whether or not the frame parsed, so the next frame must
                    // begin with a fresh STX.
                    mRecvBuffer.reset(); // clean
                }
            }
        }
    }

    @Override
    public byte[] makePacket(Constants.COMMAND_TYPE cmd, Object data)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(0x02); // STX
        // Every request carries exactly two ASCII letters, so the count is fixed at 2.
        os.write(0x02); // data length

        switch (cmd)
        {
            case SET_TARE:
                os.write('K');
                os.write('T');

                break;

            case SET_ZERO:
                os.write('K');
                os.write('Z');

                break;

            case GET_WEIGHT:
                os.write('R');
                os.write('W');

                break;

            case GET_BATTERY_STATUS_INFO:
                os.write('R');
                os.write('P');

                break;
        }

        // CHECK SUM
        byte checksum = 0;
        // XOR of every byte after STX, that is the count and data; for GET_WEIGHT 0x02 ^ 'R' ^ 'W'
        // gives 0x07, producing the frame 02 02 52 57 07 03.
        for (int i=1;i<os.size();i++)
            checksum = (byte) (checksum ^ os.toByteArray()[i]);

        // check sum
        os.write(checksum);

        os.write(0x03); // ETX

        return os.toByteArray();
    }
}
