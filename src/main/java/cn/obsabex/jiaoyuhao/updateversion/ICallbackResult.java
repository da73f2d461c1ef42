/*
 * Callback interface that receives a single untyped result object.
 */
package cn.obsabex.jiaoyuhao.updateversion;

public interface ICallbackResult 
{
	public void OnBackResult(Object result);
}
