/*
 * Gives one fixed user name and password whenever the default Authenticator is asked for
 * credentials; HttpDownloader.main installs it with Authenticator.setDefault.
 */
package biz.rendaria.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxyAuthenticator extends Authenticator {

    private String username, password;

    public ProxyAuthenticator(String user, String password) {
        this.username = user;
        this.password = password;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password.toCharArray());
     }
}
