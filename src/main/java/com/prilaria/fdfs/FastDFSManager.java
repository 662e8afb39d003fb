/*
 * Wraps the FastDFS Java client for uploading, downloading, modifying, copying and deleting remote
 * files. newInstance reads tracker addresses from the "fastdfs" package configuration, then
 * connects once to a tracker and probes that connection. It then builds one StorageClient over it.
 * Most operations call checkStorage first and then delegate to the StorageClient; uploads return
 * the group name and remote file name. The tracker connection is held for the life of the object
 * and released only by close. The two inner callbacks stream bytes out during uploads and
 * downloads, and the upload callback also counts the bytes and hashes them with MD5.
 */
package com.prilaria.fdfs;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.prilaria.util.MD5Util;
import com.jaltatec.bz.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.csource.common.MyException;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.DownloadCallback;
import org.csource.fastdfs.FileInfo;
import org.csource.fastdfs.ProtoCommon;
import org.csource.fastdfs.StorageClient;
import org.csource.fastdfs.StorageServer;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerGroup;
import org.csource.fastdfs.TrackerServer;
import org.csource.fastdfs.UploadCallback;

public class FastDFSManager{

    static{
        // These ClientGlobal settings are static, so they apply to every FastDFS client in the JVM
        // from the moment this class loads. A zero timeout on a Java socket means it waits without
        // limit.
        ClientGlobal.setG_connect_timeout(0);
        ClientGlobal.setG_network_timeout(0);
        ClientGlobal.setG_anti_steal_token(false);
        ClientGlobal.setG_charset("UTF-8");

    }
    private TrackerClient trackerClient ;
    private TrackerServer trackerServer ;
    private StorageClient storageClient ;

    public static FastDFSManager newInstance() throws Exception{
        InetSocketAddress[] tracker_servers = getFastDFSInfo();
        // A null address array only happens when the package has no "fastdfs" content, and it is
        // reported with error code -502.
        if(tracker_servers == null){
            ServiceException exc = new ServiceException();
            exc.setErrorCode(-502);
            exc.setErrorMessage("FastDfs初始化失败：package未配置fastdfs信息");
            throw exc;
        }else{
            return new FastDFSManager(tracker_servers);
        }
    }

    public static InetSocketAddress[] getFastDFSInfo(){
        @SuppressWarnings("unchecked")
        Vector<StubObject> trackerList = PackageStub.getContentVector("fastdfs");
        if(trackerList==null){
            return null;
        }
        // An empty configuration list gives an empty array rather than null, so newInstance still
        // goes on to build a TrackerGroup.
        InetSocketAddress[] tracker_servers = new InetSocketAddress[trackerList.size()];
        for(int i=0;i<trackerList.size();++i){
            StubObject SO = trackerList.get(i);
            // An entry without a host gets "", and one without a port gets 22122. A port that is
            // not numeric throws NumberFormatException.
            tracker_servers[i] = new InetSocketAddress(SO.getString("host", ""),Integer.parseInt(SO.getString("port", "22122")));
        }
        return tracker_servers;
    }

    private FastDFSManager(InetSocketAddress[] tracker_servers) throws IOException {
        TrackerGroup trackerGroup = new TrackerGroup(tracker_servers); //初始化Track集群
        trackerClient = new TrackerClient(trackerGroup);
        trackerServer = trackerClient.getConnection();
        storageClient = new StorageClient(trackerServer,null);
        // If the probe fails, the constructor throws, and the caller never gets a half-connected
        // instance.
        ProtoCommon.activeTest(trackerServer.getSocket()); //检查连接是否断开
    }

    /**
     * Each operation asks the tracker for a storage server and probes it, then closes that probe
     * socket; the StorageClient itself keeps using the tracker connection it was built with.
     */
    private void checkStorage() throws IOException {
        StorageServer storageServer = trackerClient.getStoreStorage(trackerServer);
        ProtoCommon.activeTest(storageServer.getSocket()); //检查连接是否断开
        storageServer.close();
    }

    public byte getErrorCode(){
        return this.storageClient.getErrorCode();
    }


    /**创建新的文件
     *
     * @param file_ext_name 文件的后缀名
     * @return String[] index0 group_name  ,index1 remote_file_name
     * @throws IOException
     * @throws MyException
     * @throws NoSuchAlgorithmException
     */
    public String[] createNewFile(String file_ext_name) throws IOException, MyException, NoSuchAlgorithmException {
        checkStorage();
        // Uploading zero bytes as an appender file creates an empty remote file that modifyFile
        // can write into later.
        return this.storageClient.upload_appender_file(new byte[0], file_ext_name, null);
    }

    /**上传文件
     *
     *
     * @param local_filename 本地filename
     * @param file_ext_name 文件的后缀名
     * @return String[] index0 group_name  ,index1 remote_file_name
     * @throws IOException
     * @throws MyException
     */
    public String[] upLoadFile(String local_filename ,String file_ext_name) throws IOException, MyException {
        checkStorage();
        return this.storageClient.upload_file(local_filename,file_ext_name, null);
    }

    public String[] upLoadFile(byte[] file_buff ,String file_ext_name) throws IOException, MyException {
        checkStorage();
        return this.storageClient.upload_file(file_buff, file_ext_name, null);
    }

    public String[] upLoadFile(String groupID ,byte[] file_buff ,String file_ext_name) throws IOException, MyException {
        checkStorage();
        return this.storageClient.upload_file(groupID,file_buff,file_ext_name, null);
    }

    public String[] upLoadFile(InputStream in ,String file_ext_name) throws IOException, MyException, NoSuchAlgorithmException {
        checkStorage();
        // The stream is read in full first, so the size sent to the server is its whole length.
        in = new java.io.ByteArrayInputStream(in.readAllBytes());
        MyUpLoadCallback call = new MyUpLoadCallback(in);
        String[] result=  this.storageClient.upload_file(null, in.available(),call, file_ext_name, null);
        // The result has four elements: group name, remote file name, hex MD5 of the bytes sent,
        // and the byte count as a string.
        return new String[] { result[0], result[1], call.getMd5(), call.getLength() + "" };
    }

    public String[] upload_appender_file(byte[] b) throws IOException, MyException {
        checkStorage();
        return this.storageClient.upload_appender_file(b,null,null);
    }
    public int modifyFile(String group_name ,String appender_filename,long file_offset,byte[] file_buff ) throws IOException, MyException {
        checkStorage();
        // This overwrites bytes of an existing appender file starting at file_offset and returns
        // the client's status code.
        return this.storageClient.modify_file(group_name, appender_filename, file_offset, file_buff);

    }

    public boolean exists(String group_name ,String remote_filename ) throws IOException, MyException {
        // exists and getRemoteFileLength skip checkStorage and treat a null FileInfo as an absent
        // file.
        FileInfo info =this.storageClient.get_file_info(group_name, remote_filename);
        return info!=null;
    }

    public long getRemoteFileLength(String group_name ,String remote_filename ) throws IOException, MyException {
        FileInfo info =this.storageClient.get_file_info(group_name, remote_filename);
        if(info!=null){
            return info.getFileSize();
        }else{
            // A missing file and an empty file both give 0, so use exists to tell them apart.
            return 0L;
        }

    }
    public void downLoadFile(OutputStream out ,String group_name ,String remote_filename) throws IOException, MyException {
        checkStorage();
        MyDownLoadCallBack call = new MyDownLoadCallBack(out);
        // Each received chunk is written to out as it arrives. out is neither flushed nor closed
        // here.
        this.storageClient.download_file(group_name,remote_filename,call);
    }

    /**下载文件的一段内容
     *
     * @param out
     * @param group_name
     * @param remote_filename
     * @param file_offset 下载起始位置
     * @param download_bytes 下载字节数
     * @throws IOException
     * @throws MyException
     */
    public void downLoadFile(OutputStream out ,String group_name ,String remote_filename ,long file_offset, long download_bytes) throws IOException, MyException {
        checkStorage();
        MyDownLoadCallBack call = new MyDownLoadCallBack(out);
        // Only download_bytes bytes are fetched, starting at file_offset.
        this.storageClient.download_file(group_name,remote_filename,file_offset,download_bytes,call);
    }

    public byte[] downLoadFile(String group_name ,String remote_filename) throws IOException, MyException {
        checkStorage();
        // The whole file is returned in memory as one array.
        return this.storageClient.download_file(group_name,remote_filename);
    }

    public int deleteFile(String group_name ,String remote_filename) throws IOException, MyException {
        checkStorage();
        return this.storageClient.delete_file(group_name,remote_filename);
    }

    public void close(){
        if(trackerServer!=null){
            try {
                // This is the only connection the object holds open. An IOException while closing
                // is printed, not thrown.
                this.trackerServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String[] copyFileOnRemote(String group_name ,String remote_filename ) throws IOException, MyException, NoSuchAlgorithmException {
        FileOutputStream fos = null;
        File tmpfile=null;
        try{
            String tmpdir = System.getProperty("java.io.tmpdir");
            // For "M00/00/00/abc.tar.gz" the name is "abc.tar.gz", and the first dot gives the
            // extension "tar.gz". A name with no dot, or one starting with a dot, gives a null
            // extension.
            String tmpfilename = remote_filename.substring(remote_filename.lastIndexOf("/")+1);
            String file_ext_name = null;
            int index = tmpfilename.indexOf(".");
            if(index>0){
                file_ext_name = tmpfilename.substring(index+1);
            }
            tmpfile = new File(tmpdir,tmpfilename);
            fos = new FileOutputStream(tmpfile);
            downLoadFile(fos, group_name,remote_filename);
            // The copy is made by downloading into a local temp file and uploading that file
            // again, which returns the new group and remote name. The finally block closes the
            // stream and deletes the temp file whether or not this succeeds.
            return upLoadFile(tmpfile.getAbsolutePath(),file_ext_name);

        }finally{
            if(fos!=null)fos.close();
            if(tmpfile!=null&&tmpfile.exists())tmpfile.delete();
        }

    }


    /**
     * 上传回调，记录上传长度并计算MD5
     */
    private class MyUpLoadCallback implements UploadCallback{
        private InputStream in = null;
        private MessageDigest md = null;
        private long length = 0L;
        public MyUpLoadCallback(InputStream in) throws NoSuchAlgorithmException {
            super();
            this.in = in;
            md = MessageDigest.getInstance("MD5");
        }

        @Override
        public int send(OutputStream out) throws IOException {
            try {
                byte[] buf = new byte[256 * 1024];
                int len = 0;
                // The loop reads until end of stream, 256 KB at a time, and feeds each chunk both
                // to the server and to the MD5 digest.
                while ((len = in.read(buf)) >= 0) {
                    length+=len;
                    out.write(buf, 0, len);
                    md.update(buf, 0, len);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                // A failure is printed and reported to the client as -1 rather than rethrown.
                return -1;
            }
        }

        public long getLength() {
            return length;
        }

        public String getMd5() {
            // digest() resets the MessageDigest, so only the first call after an upload returns
            // that upload's hash.
            byte[] b = md.digest();
            return MD5Util.byteToHexString(b);
        }
    }
    private class MyDownLoadCallBack implements DownloadCallback {
        private OutputStream os=null;

        public MyDownLoadCallBack(OutputStream os) {
            super();
            this.os = os;
        }
        @Override
        public int recv(long file_size, byte[] data, int bytes) {
            try {
                // Chunks are written in the order received, and file_size is not used.
                os.write(data,0,bytes);
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }

    }

}
