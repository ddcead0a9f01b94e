package com.velrinix.airotp.utils.Crypto;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

/**
 * SHA-256 해시 값을 16진수 문자열 또는 Base64 문자열로 변환한다.
 */

public class SHA256Util {

    public static String encryptNonBase64(String msg) {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(msg.getBytes());

            byte byteData[] = md.digest();

            //convert the byte to hex format method 1
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            //convert the byte to hex format method 2
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<byteData.length;i++) {
                String hex=Integer.toHexString(0xff & byteData[i]);
                if(hex.length()==1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        }catch(Exception e){e.printStackTrace(); throw new RuntimeException();}
    }


    /**
     * Base64 인코딩에는 Apache Commons Codec 을 사용한다.
     *  패딩이 발생하면 = 가 추가 되므로 URL 로 사용할 경우 URLEncode 를 사용해야 한다.
     */
    public static String encryptWithBase64(String msg) {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(msg.getBytes());

            byte byteData[] = md.digest();

            msg = new String(Base64.encodeBase64(byteData));

            return msg;
        }catch(Exception e){e.printStackTrace(); throw new RuntimeException();}
    }

}
