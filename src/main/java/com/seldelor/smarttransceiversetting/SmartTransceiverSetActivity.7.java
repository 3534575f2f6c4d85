package com.seldelor.smarttransceiversetting;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartTransceiverSetActivity extends AppCompatActivity {

    // 작업 연락처 스피너 데이터 업데이트
    public static void setZelloWorkContactSp(){

        // Does nothing until the spinner field has been assigned.
        if(zelloWorkContactSp == null)
            return;

        setItemOnSpinner(zelloWorkContactSp, DeviceData.zelloWork_contactsName.toArray(new String[DeviceData.zelloWork_contactsName.size()]),
                DeviceData.zelloWorkContactSelPos, true, "blue");

        // Skip a stored position the refreshed list no longer covers; with 3 items, positions 3
        // and up are left unselected.
        if(DeviceData.zelloWorkContactSelPos >= zelloWorkContactSp.getCount()){
            return;
        }

        zelloWorkContactSp.setSelection(DeviceData.zelloWorkContactSelPos); // 저장된 선택 위치를 스피너에 설정한다.
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void setZelloContactSp(boolean isMyUpdate){

        if(zelloContactSp == null)
            return;

        setSpinnerData(DeviceData.zelloContactListVOs, zelloContactSp, DeviceData.zelloContactSelPos,
                isMyUpdate, new MyAdapter.Interface.MyAdapterCheckedCallback() {
                    @Override
                    public void MyAdapterCheckedCall(int totalCheckStatus, final boolean isChecked) {
                    }
                });

        updateUserExtSpkSwEnabled();
    }

 
    /**
     * Copy-on-write list: each loop below walks a snapshot, so adds or removes from other threads
     * never disturb a lookup already in progress.
     */
    public static List<CloudClientIdData> listCloudClientIdData = new CopyOnWriteArrayList<>();

    public static boolean isHaveExtSpkFunc(String clientId) {

        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return false;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {

                // Only the first entry with a matching id decides; later duplicates are never
                // checked.
                if(user.getId().equals(clientId)){
                    if(user.isHaveExtSpkFunc())
                        return true;

                    return false;
                }
            }
        }catch (ConcurrentModificationException e){
            return false;
        }

        return false;
    }


    /**
     *
     * @param clientId 확인하고자 하는 원격 유저의 아이디
     * @return 목록에 없는 아이디면 -1, 외장 스피커 사용 가능이면 1, 사용 불가면 0
     */
    public static int isHaveExtSpkFuncInteger(String clientId) {

        // Returns -1 for an unknown id, which the boolean version reports as false, so callers can
        // tell "not listed" from "listed without the speaker".
        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return -1;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {

                if(user.getId().equals(clientId)){
                    if(user.isHaveExtSpkFunc())
                        return 1;

                    return 0;
                }
            }

        }catch (ConcurrentModificationException e){
            return -1;
        }

        return -1;
    }


    /**
     * Returns 0 both for an unlisted id and for a listed client whose status is 0.
     */
    public static int getExtSpkStatus(String clientId) {

        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return 0;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {
                if(user.getId().equals(clientId)){
                    return user.getExtSpkStatus();
                }
            }
        }catch (ConcurrentModificationException e){
            return 0;
        }

        return 0;
    }

    /**
     * Being listed counts as connected, whatever the speaker flags are.
     */
    public static boolean isClientConnectedToCloud(String id) {

        if (listCloudClientIdData == null || listCloudClientIdData.isEmpty())
            return false;

        try {
            for (CloudClientIdData user : listCloudClientIdData) {
                if(user.getId().equals(id)){
                    return true;
                }
            }
        }catch (ConcurrentModificationException e){
            return false;
        }

        return false;
    }


    public static Spinner zelloContactSp;
    public static Spinner zelloWorkContactSp;
}
