package net.telteria.nordelia.networking.Interface

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.response.LoginResponse

interface  LoginInterface : ResponseInterface<LoginResponse>{

    override fun onSuccess(response: LoginResponse) : Unit = TODO("not implemented")

    override fun onError(error: ErrorResponse) :Unit= TODO("not implemented")

    override fun onGeneralError(error: Throwable): Unit = TODO("not implemented")

    override fun onOtherError(error: Throwable): Unit = TODO("not implemented")


}
