/*
 * Empty marker interface that ChatView and ConversationView extend as a common view type.
 */
package cn.melbelia.TIM.viewInterface;

public interface MvpView {
}
